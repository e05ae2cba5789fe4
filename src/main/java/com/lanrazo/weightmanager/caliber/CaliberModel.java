/*
 * Builds a caliber from a JSON object in which id, name and code are required and the nested
 * variety is optional. When "variedad" is present and not null, its id is copied into idVariety
 * and the whole object is parsed into a VarietyModel. plu and averageWeight are never read from
 * JSON and stay null until their setters are called.
 */
package com.lanrazo.weightmanager.caliber;

import com.lanrazo.weightmanager.variety.VarietyModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CaliberModel {

    private int id;
    private String name;
    private String code;
    private String plu;
    private String averageWeight;
    private int idVariety;
    private VarietyModel variety;

    /**
     * Throws JSONException if "id", "nombre" or "codigo" is missing, or if id cannot be read as an
     * int.
     */
    public CaliberModel(JSONObject response) throws JSONException {
        id = response.getInt("id");
        name = response.getString("nombre");
        code = response.getString("codigo");

        // A missing or null variety leaves idVariety at 0 and variety null.
        if (response.has("variedad")) {
            if (!response.isNull("variedad")) {
                JSONObject resVariety = response.getJSONObject("variedad");
                // The id is read first, so a variety without an id fails the whole constructor
                // before VarietyModel is built.
                idVariety = resVariety.getInt("id");
                variety = new VarietyModel(resVariety);
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPlu() {
        return plu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public String getAverageWeight() {
        return averageWeight;
    }

    public void setAverageWeight(String averageWeight) {
        this.averageWeight = averageWeight;
    }

    public int getIdVariety() {
        return idVariety;
    }

    public void setIdVariety(int idVariety) {
        this.idVariety = idVariety;
    }

    public VarietyModel getVariety() {
        return variety;
    }

    public void setVariety(VarietyModel variety) {
        this.variety = variety;
    }
}
