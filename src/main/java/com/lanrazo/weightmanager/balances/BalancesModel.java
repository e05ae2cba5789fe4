/*
 * Holds one balance record: id, name, IP, capacity and resolution text, the operator's dni, and
 * optional plant, hallway and line models. It is built either from plain values or from a JSON
 * object. In the JSON case the nested "linea", then "sala", then "planta" objects fill in the
 * line, hallway and plant ids and models, and each level is read only when the one above it is
 * present. Neither constructor sets checked, so it starts false.
 */
package com.lanrazo.weightmanager.balances;

import com.lanrazo.weightmanager.balopeturno.BalOpeTurnModel;
import com.lanrazo.weightmanager.hallaways.HallwayModel;
import com.lanrazo.weightmanager.lines.LineModel;
import com.lanrazo.weightmanager.plants.PlantModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalancesModel {

    /**
     * Ids stay 0 when the JSON lacks their nested object. BalancesSearchActivity passes them on
     * unchanged.
     */
    private int idLine, idHallway, idPlant, id;
    private String nameBalance, ip, capacity, resolution;
    private String dniOpe;
    private PlantModel plantModel;
    private HallwayModel hallwayModel;
    private LineModel lineModel;
    private BalOpeTurnModel balOpeTurnModel;


    private boolean checked = false;

    /**
     * Leaves the ids at 0 and the nested models null, so the adapter shows an empty path.
     */
    public BalancesModel(int id, String nameBalance, String ip,
                         String capacity, String resolution,String dni_ope) {
        this.id = id;
        this.nameBalance = nameBalance;
        this.ip = ip;
        this.capacity = capacity;
        this.resolution = resolution;
        this.dniOpe = dni_ope;
    }

    /**
     * Throws JSONException when "id", "nombre", "ip", "resolucion" or "capacidad" is missing.
     */
    public BalancesModel(JSONObject jsonData) throws JSONException {

        this.id = jsonData.getInt("id");
        this.nameBalance = jsonData.getString("nombre");
        this.ip = jsonData.getString("ip");
        this.resolution = jsonData.getString("resolucion");
        this.capacity = jsonData.getString("capacidad");

        // has plus !isNull covers both a missing key and a JSON null, and getJSONObject would
        // throw on either.
        if (jsonData.has("linea") && !jsonData.isNull("linea")) {
            JSONObject lineaObj = jsonData.getJSONObject("linea");
            this.idLine = lineaObj.getInt("id");
            this.lineModel = new LineModel(lineaObj);

            // With "sala": null, idLine is set while idHallway and idPlant stay 0.
            if (lineaObj.has("sala") && !lineaObj.isNull("sala")) {
                JSONObject hallwayObj = lineaObj.getJSONObject("sala");
                this.idHallway = hallwayObj.getInt("id");
                this.hallwayModel = new HallwayModel(hallwayObj);

                if (hallwayObj.has("planta") && !hallwayObj.isNull("planta")) {
                    JSONObject plantaObj = hallwayObj.getJSONObject("planta");
                    this.idPlant = plantaObj.getInt("id");
                    this.plantModel = new PlantModel(plantaObj);
                }
            }
        }

        // When "balanzaOperarios" is present, only its first element's "operador" counts, and the
        // top-level "operador" is not read, even if the array is empty. A JSON null under that key
        // makes getJSONArray throw.
        if (jsonData.has("balanzaOperarios")) {
            JSONArray balanzaOperariosArray = jsonData.getJSONArray("balanzaOperarios");
            // dniOpe stays null when no operator object is found.
            if (balanzaOperariosArray.length() > 0 && balanzaOperariosArray.getJSONObject(0).has("operador") && !
                    balanzaOperariosArray.getJSONObject(0).isNull("operador")) {
                JSONObject operadorObj = balanzaOperariosArray.getJSONObject(0).getJSONObject("operador");
                this.dniOpe = operadorObj.getString("dni");
            }
        }else {
            if (jsonData.has("operador") && !jsonData.isNull("operador")) {
                JSONObject operadorObj = jsonData.getJSONObject("operador");
                this.dniOpe = operadorObj.getString("dni");
            }
        }
    }

    public int getId() {
        return id;
    }


    public int getIdLine() {
        return idLine;
    }

    public String getNameBalance() {
        return nameBalance;
    }

    public int getIdHallway() {
        return idHallway;
    }

    public int getIdPlant() {
        return idPlant;
    }

    public String getIp() {
        return ip;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public HallwayModel getHallwaysModel() {
        return hallwayModel;
    }

    public void setHallwaysModel(HallwayModel hallwayModel) {
        this.hallwayModel = hallwayModel;
    }

    public PlantModel getPlantsModel() {
        return plantModel;
    }

    public void setPlantsModel(PlantModel plantsModel) {
        this.plantModel = plantsModel;
    }

    public LineModel getLineModel() {
        return lineModel;
    }

    public void setLineModel(LineModel lineModel) {
        this.lineModel = lineModel;
    }

    public BalOpeTurnModel getBalOpeTurnModel() {
        return balOpeTurnModel;
    }

    public void setBalOpeTurnModel(BalOpeTurnModel balOpeTurnModel) {
        this.balOpeTurnModel = balOpeTurnModel;
    }

    public String getDniOpe() {
        return dniOpe;
    }

    public void setDniOpe(String dniOpe) {
        this.dniOpe = dniOpe;
    }

    public String getResolution() {
        return resolution;
    }

    public String getCapacity() {
        return capacity;
    }
}
