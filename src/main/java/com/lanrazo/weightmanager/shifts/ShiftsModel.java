/*
 * Holds one shift as read from the API's JSON. Static entry points forward to ShiftsApi, so
 * callers can request shifts through the model class.
 */
package com.lanrazo.weightmanager.shifts;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftsModel {
    private int id;
    private String condition;
    private String idTypeTurn;
    private String nameTypeTurn;
    private String dateProduction;
    private String idHall;

    /**
     * The fields id, fechaProduccion, estado, salaId and tipoTurnoId are required, and if any is
     * absent org.json throws JSONException. getString also accepts numbers and returns their text,
     * so the secondary ids are stored as strings.
     */
    public ShiftsModel(JSONObject jsonData) throws JSONException {
        this.id = jsonData.getInt("id");
        this.dateProduction = jsonData.getString("fechaProduccion");
        this.condition = jsonData.getString("estado");
        this.idHall = jsonData.getString("salaId");
        this.idTypeTurn = jsonData.getString("tipoTurnoId");
        // The nested turn type is optional. When the key is absent or JSON null, nameTypeTurn
        // stays null, so callers must allow for a null name.
        if(jsonData.has("tipoTurno") && !jsonData.isNull("tipoTurno")){
            this.nameTypeTurn = jsonData.getJSONObject("tipoTurno").getString("nombre");
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getIdTypeTurn() {
        return idTypeTurn;
    }

    public void setIdTypeTurn(String idTypeTurn) {
        this.idTypeTurn = idTypeTurn;
    }

    public String getDateProduction() {
        return dateProduction;
    }

    public void setDateProduction(String dateProduction) {
        this.dateProduction = dateProduction;
    }

    public String getIdHall() {
        return idHall;
    }

    public void setIdHall(String idHall) {
        this.idHall = idHall;
    }

    public String getNameTypeTurn() {
        return nameTypeTurn;
    }

    public void setNameTypeTurn(String nameTypeTurn) {
        this.nameTypeTurn = nameTypeTurn;
    }

    public static void getShiftsOpen(Context context, RequestQueue requestQueue, int idHall, String date, final ShiftsCallback shiftsCallback){
        ShiftsApi.getShiftsOpen(context, requestQueue, idHall, date, shiftsCallback);
    }

    public static void postAddShifts(Context context, RequestQueue requestQueue, JSONObject body, final ShiftsCallback shiftsCallback){
        ShiftsApi.postAddShifts(context, requestQueue, body,shiftsCallback);
    }

    /**
     * Named update here but calls ShiftsApi.putEditShifts, which sends a PUT to the edit path with
     * the id appended.
     */
    public static void putUpdateShifts(Context context, RequestQueue requestQueue, int idShifts, JSONObject body,  final ShiftsCallback shiftsCallback){
        ShiftsApi.putEditShifts(context, requestQueue, idShifts, body, shiftsCallback);
    }
}
