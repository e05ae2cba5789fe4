/*
 * Holds one settings record parsed from a server JSON object and passes add, show and update
 * requests for settings on to SettingApi. The constructor reads the required keys with getInt,
 * getString and getBoolean, so a missing key throws JSONException. Weights and margins are read as
 * text and converted by AppUtils.getDoubleFromString. The nested producto, unidad, planta and
 * dimensiones objects are optional and are read only when present and non-null. Getters expose the
 * parsed values, and productId is the only field with a setter.
 */
package com.lanrazo.weightmanager.settings;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.Dimensions.DimensionModel;
import com.lanrazo.weightmanager.app.utils.AppUtils;
import com.lanrazo.weightmanager.plants.PlantModel;
import com.lanrazo.weightmanager.unit.UnitModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsModel {

    private int id;
    private String description;
    private double grossWeight;
    private double netWeight;
    private double tareWeight;
    private double negativeMargin;
    private double positiveMargin;
    private double dehydration;
    private boolean unitCounter;
    private int productId;
    private String productName;
    private int unitId;
    /**
     * unitModel, planta and dimension stay null when their nested object is absent or null;
     * plantId and dimensionId then stay 0.
     */
    private UnitModel unitModel;
    private String typePackageId;
    private int plantId;
    private PlantModel planta;
    private int dimensionId;
    private DimensionModel dimension;


    public SettingsModel(JSONObject object) throws JSONException {
        id = object.getInt("id");
        description = object.getString("descripcion");
        // getString coerces a numeric JSON value to text, so these keys may arrive either quoted
        // or as plain numbers.
        grossWeight = AppUtils.getDoubleFromString(object.getString("pesoBrutoIdeal"));
        netWeight = AppUtils.getDoubleFromString(object.getString("pesoNetoIdeal"));
        tareWeight = AppUtils.getDoubleFromString(object.getString("destare"));
        negativeMargin = AppUtils.getDoubleFromString(object.getString("margenNegativo"));
        positiveMargin = AppUtils.getDoubleFromString(object.getString("margenPositivo"));
        dehydration = AppUtils.getDoubleFromString(object.getString("deshidratacion"));
        unitCounter = object.getBoolean("conteoUnidades");
        // Integer.parseInt throws NumberFormatException rather than JSONException for text such as
        // "1.0".
        productId = Integer.parseInt(object.getString("productoId"));
        // Stays empty when producto is missing or null.
        productName = "";
        if (object.has("producto") && !object.isNull("producto")) {
            JSONObject object1 = object.getJSONObject("producto");
            productName = object1.getString("nombre");
        }

        if (object.has("unidad") && !object.isNull("unidad")) {
            JSONObject object1 = object.getJSONObject("unidad");
            // This value is overwritten just below by the top-level unidadId.
            unitId = object1.getInt("id");
            unitModel = new UnitModel(object1);
        }
        // The top-level key always wins and is required; with unidad.id 4 and unidadId "5" the
        // result is 5.
        unitId = Integer.parseInt(object.getString("unidadId"));
        // Kept as text, with no numeric conversion.
        typePackageId = object.getString("tipoInsumoId");

        if (object.has("planta") && !object.isNull("planta")) {
            JSONObject object1 = object.getJSONObject("planta");
            plantId = object1.getInt("id");
            planta = new PlantModel(object1);
        }

        if (object.has("dimensiones") && !object.isNull("dimensiones")) {
            JSONObject object1 = object.getJSONObject("dimensiones");
            dimensionId = object1.getInt("id");
            dimension = new DimensionModel(object1);
        }
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public double getGrossWeight() {
        return grossWeight;
    }

    public String getTypePackageId() {
        return typePackageId;
    }


    public double getPositiveMargin() {
        return positiveMargin;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getProductName() {
        return productName;
    }

    public double getNegativeMargin() {
        return negativeMargin;
    }

    public double getNetWeight() {
        return netWeight;
    }

    public boolean isUnitCounter() {
        return unitCounter;
    }

    public double getTareWeight() {
        return tareWeight;
    }

    public double getDehydration() {
        return dehydration;
    }

    public UnitModel getUnitModel() {
        return unitModel;
    }

    public int getPlantId() {
        return plantId;
    }

    public int getDimensionId() {
        return dimensionId;
    }

    public PlantModel getPlanta() {
        return planta;
    }

    public DimensionModel getDimension() {
        return dimension;
    }

    /**
     * These static methods only forward to SettingApi, and each result reaches the caller through
     * settingsCallback.
     */
    public static void postAddSetting(Context context,
                                      RequestQueue requestQueue, JSONObject setting,
                                      final SettingsCallback settingsCallback) {
        SettingApi.postAddSetting(context, requestQueue, setting, settingsCallback);
    }

    public static void getShowSetting(Context context,
                                      RequestQueue requestQueue, int idSetting,
                                      final SettingsCallback settingsCallback) {
        SettingApi.getShowSetting(context, requestQueue, idSetting, settingsCallback);
    }

    public static void putUpdateSetting(Context context, RequestQueue requestQueue, int idSetting,
                                        JSONObject settingUpdate, final SettingsCallback settingsCallback) {
        SettingApi.putUpdateSetting(context, requestQueue, idSetting, settingUpdate, settingsCallback);
    }
}
