/*
 * Holds one alert parsed from a JSON object and forwards alert requests to AlertApi. The
 * constructor reads the alert id, limit and start date as required fields. It reads the shift,
 * line, setting, unit, variety and state as optional nested objects, each kept both as an id and
 * as a built model. The static methods hand their context, queue and callback straight to
 * AlertApi, whose replies arrive through that callback.
 */
package com.lanrazo.weightmanager.alert;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.condition.ConditionModel;
import com.lanrazo.weightmanager.lines.LineModel;
import com.lanrazo.weightmanager.settings.SettingsModel;
import com.lanrazo.weightmanager.shifts.ShiftsModel;
import com.lanrazo.weightmanager.unit.UnitModel;
import com.lanrazo.weightmanager.variety.VarietyModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertsModel {
    private int id;
    /**
     * turnId and the other *Id fields copy the "id" of their nested object, or stay 0 when that
     * object is absent.
     */
    private int turnId;
    private ShiftsModel shiftsModel;
    private int lineId;
    private LineModel lineModel;
    private int settingId;
    private SettingsModel settingsModel;
    private int unitId;
    private UnitModel unitModel;
    private int varietyId;
    private VarietyModel varietyModel;
    private double limitNotification;
    private double limit;
    private String dateInit;

    private int conditionId;
    private ConditionModel conditionModel;
    /**
     * Throws JSONException when "id", "limite" or "fechaInicio" is missing, or when a nested
     * object that is present has no "id".
     */
    public AlertsModel(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        // Each nested block is read only when its key exists and is not JSON null. Otherwise its
        // id stays 0 and its model stays null, so callers must check the model before using it.
        if (json.has("turno") && !json.isNull("turno")) {
            JSONObject turn = json.getJSONObject("turno");
            this.turnId = turn.getInt("id");
            this.shiftsModel = new ShiftsModel(turn);
        }

        if (json.has("linea") && !json.isNull("linea")){
            JSONObject lineJSON = json.getJSONObject("linea");
            this.lineId = lineJSON.getInt("id");
            this.lineModel = new LineModel(lineJSON);
        }

        if (json.has("configuracion") && !json.isNull("configuracion")) {
            JSONObject setting = json.getJSONObject("configuracion");
            this.settingId = setting.getInt("id");
            this.settingsModel = new SettingsModel(setting);
        }

        if (json.has("unidad") && !json.isNull("unidad")) {
            JSONObject unit = json.getJSONObject("unidad");
            this.unitId = unit.getInt("id");
            this.unitModel = new UnitModel(unit);
        }

        if (json.has("variedad") && !json.isNull("variedad")) {
            JSONObject variety = json.getJSONObject("variedad");
            this.varietyId = variety.getInt("id");
            this.varietyModel = new VarietyModel(variety);
        }

        // isNull is true for a missing key as well as for an explicit null, so both cases leave
        // limitNotification at 0; for example {"limiteNotificacion": null} gives 0.0.
        if (!json.isNull("limiteNotificacion")) {
            this.limitNotification = json.getDouble("limiteNotificacion");
        }else {
            this.limitNotification=0;
        }


        // Unlike limitNotification, these two fields are required and have no default.
        this.limit = json.getDouble("limite");
        this.dateInit = json.getString("fechaInicio");

        if (json.has("estado") && !json.isNull("estado")) {
            JSONObject condition = json.getJSONObject("estado");
            this.conditionId = condition.getInt("id");
            this.conditionModel = new ConditionModel(condition);
        }
    }

    public int getId() {
        return id;
    }

    public int getTurnId() {
        return turnId;
    }

    public ShiftsModel getShiftsModel() {
        return shiftsModel;
    }

    public int getLineId() {
        return lineId;
    }

    public LineModel getLineModel() {
        return lineModel;
    }

    public int getSettingId() {
        return settingId;
    }

    public SettingsModel getSettingsModel() {
        return settingsModel;
    }

    public int getUnitId() {
        return unitId;
    }

    public UnitModel getUnitModel() {
        return unitModel;
    }

    public int getVarietyId() {
        return varietyId;
    }

    public VarietyModel getVarietyModel() {
        return varietyModel;
    }

    public String getDateInit() {
        return dateInit;
    }

    public double getLimitNotification() {
        return limitNotification;
    }

    public double getLimit() {
        return limit;
    }

    public int getConditionId() {
        return conditionId;
    }

    public ConditionModel getConditionModel() {
        return conditionModel;
    }

    public static void GetAllAlert(Context context, RequestQueue requestQueue, final String query, final AlertsCallback alertsCallback) {
        AlertApi.GetAllAlert(context, requestQueue, alertsCallback);
    }

    public static void getShowAlertId(Context context, RequestQueue requestQueue, int id, final AlertsCallback alertsCallback) {
        AlertApi.getShowAlertId(context, requestQueue, id, alertsCallback);
    }

    public static void postAddAlert(Context context, RequestQueue requestQueue, JSONObject data, final AlertsCallback alertsCallback) {
        AlertApi.postAddAlert(context, requestQueue, data, alertsCallback);
    }

    public static void putUpdateAlert(Context context, RequestQueue requestQueue, int id, JSONObject data, final AlertsCallback alertsCallback) {
        AlertApi.putUpdateAlert(context, requestQueue, id, data, alertsCallback);
    }

    /**
     * The delete goes through AlertApi.deleteAlert; AlertFragment.setDeleteAlert reloads the list
     * only on a single-alert success reply.
     */
    public static void putDeleteAlert(Context context, RequestQueue requestQueue, int id, final AlertsCallback alertsCallback) {
        AlertApi.deleteAlert(context, requestQueue, id, alertsCallback);
    }
}
