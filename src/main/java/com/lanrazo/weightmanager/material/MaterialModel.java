/*
 * Holds a material parsed from JSON, together with its optional caliber and setting objects. It
 * also forwards material lookups to MaterialApi's POST search.
 */
package com.lanrazo.weightmanager.material;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.caliber.CaliberModel;
import com.lanrazo.weightmanager.settings.SettingsModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialModel {
    private int id;
    private String code;
    private String name;

    private int idCaliber;
    private CaliberModel caliber;

    private int idSetting;
    private SettingsModel setting;

    /**
     * id, codigo and nombre are required, and a missing key throws JSONException; calibre and
     * configuracion are optional.
     */
    public MaterialModel(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.code = jsonObject.getString("codigo");
        this.name = jsonObject.getString("nombre");

        // When calibre is absent or JSON null, caliber stays null and idCaliber stays 0. Callers
        // must null-check getCaliber, as MaterialSearchActivity does.
        if (jsonObject.has("calibre") && !jsonObject.isNull("calibre")) {
            JSONObject jCaliber = jsonObject.getJSONObject("calibre");
            this.idCaliber = jCaliber.getInt("id");
            this.caliber = new CaliberModel(jCaliber);
        }

        // Follows the same rule as calibre: if configuracion is missing or null, setting stays
        // null and idSetting stays 0.
        if (jsonObject.has("configuracion") && !jsonObject.isNull("configuracion")) {

            JSONObject jSetting = jsonObject.getJSONObject("configuracion");
            this.idSetting = jSetting.getInt("id");

            this.setting = new SettingsModel(jSetting);
        }
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getIdCaliber() {
        return idCaliber;
    }

    public CaliberModel getCaliber() {
        return caliber;
    }

    public int getIdSetting() {
        return idSetting;
    }

    public SettingsModel getSetting() {
        return setting;
    }

    /**
     * Routes to the text-only POST search, so the variety and setting parameters of
     * MaterialApi.getMaterial are not sent from here.
     */
    public static void getMaterial(Context context, RequestQueue requestQueue, String text, final MaterialCallback materialCallback){
        MaterialApi.getMaterialSearch(context, requestQueue, text, materialCallback);
    }
}
