/*
 * Sends requests through Api.call and turns each raw JSON reply into typed model objects for a
 * caller-supplied callback. Each method builds a relative path, sometimes with query parameters,
 * and passes a request tag and an anonymous ApiCallback. That adapter routes the four generic
 * outcomes onto the caller's typed callback. List lookups expect a JSON array and convert every
 * element with a model constructor; any JSON object reply becomes a decoding error. deleteSetting
 * and postAddBalanceOperatorAction accept only an object reply. The text-search methods call
 * Api.cancelCall with their own tag before queuing, and the class holds no state beyond constant
 * paths.
 */
package com.lanrazo.weightmanager.operator;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;
import com.lanrazo.weightmanager.balances.BalancesCallback;
import com.lanrazo.weightmanager.balances.BalancesModel;
import com.lanrazo.weightmanager.balopeturno.BalanceOperatorCallback;
import com.lanrazo.weightmanager.family.FamilyCallback;
import com.lanrazo.weightmanager.family.ProductModel;
import com.lanrazo.weightmanager.hallaways.HallwayModel;
import com.lanrazo.weightmanager.hallaways.HallwaysCallback;
import com.lanrazo.weightmanager.lines.LineCallback;
import com.lanrazo.weightmanager.lines.LineModel;
import com.lanrazo.weightmanager.operators.OperatorCallback;
import com.lanrazo.weightmanager.operators.OperatorModel;
import com.lanrazo.weightmanager.plants.PlantModel;
import com.lanrazo.weightmanager.plants.PlantsCallback;
import com.lanrazo.weightmanager.settings.SettingsCallback;
import com.lanrazo.weightmanager.settings.SettingsModel;
import com.lanrazo.weightmanager.unit.UnitCallback;
import com.lanrazo.weightmanager.unit.UnitModel;
import com.lanrazo.weightmanager.variety.VarietyCallback;
import com.lanrazo.weightmanager.variety.VarietyModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods, so callers never create an instance; the Context and RequestQueue are
 * passed in on every call and handed straight to Api.call.
 */
public class AssignOperatorApi {

    /**
     * Relative endpoint paths; the methods below append query strings or an id to them and never
     * change the constants.
     */
    private static final String GET_ALL_SETTINGS_URL = "api/configuracion/all/1/100";
    private static final String GET_ALL_PLANTS_URL = "api/planta/all/1/100";
    private static final String GET_ALL_HALLWAY_URL = "api/sala/all/1/100";
    private static final String GET_ALL_LINE_URL = "api/linea/all/1/100";
    private static final String GET_ALL_BALANCES_URL = "api/balanza/all/1/100";
    private static final String GET_ALL_OPERATORS_URL= "api/operador/all/1/100";
    private static final String GET_ALL_PRODUCT_URL= "api/producto/all/1/100";
    private static final String GET_ALL_UNIT_URL= "api/unidad/all/1/100";
    private static final String GET_ALL_VARIETY_URL= "api/variedad/all/1/100";
    private static final String POST_ADD_BALANCE_OPERATOR_URL= "api/balanzaoperario/store";
    /**
     * Ends with a slash so the numeric id is appended directly, e.g. id 7 gives
     * "api/configuracion/delete/7".
     */
    private static final String PUT_DELETE_SETTINGS_URL= "api/configuracion/delete/";

    public static void getPlantAction(final Context context, RequestQueue requestQueue, final PlantsCallback plantsCallback){
        // No cancelCall precedes this request, so two quick calls both stay queued and
        // plantsCallback may be invoked once for each.
        Api.call(context, requestQueue, "GET_PLANT", Request.Method.GET, GET_ALL_PLANTS_URL, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // This endpoint is read as a list, so a single-object reply is reported with the
                // same decoding code and message as a parse failure.
                plantsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // An empty array produces an empty list, which is still delivered through
                    // onSuccess rather than onError.
                    List<PlantModel> plants = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject plantObject = response.getJSONObject(i);
                        PlantModel plant = new PlantModel(plantObject);
                        plants.add(plant);
                    }
                    plantsCallback.onSuccess(plants);
                } catch (Exception e) {
                    e.printStackTrace();
                    plantsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }

            }

            @Override
            public void onError(Exception e) {
                // Transport failures and status/message errors are forwarded unchanged, so the
                // caller sees what Api.call reported.
                plantsCallback.onError(e);
            }

            @Override
            public void onError(int status, String message) {
                plantsCallback.onError(status, message);
            }
        });
    }

    public static void getHallwayAction(final Context context, RequestQueue requestQueue, int plantId, final HallwaysCallback hallwaysCallback){
        // The plant id is appended as a plain int, e.g. plantId 3 gives
        // "api/sala/all/1/100?planta=3".
        Api.call(context, requestQueue, "GET_HALLWAY", Request.Method.GET, GET_ALL_HALLWAY_URL+"?planta="+plantId, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hallwaysCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                // Same conversion as in getPlantAction: every array element becomes a
                // HallwayModel, or the whole reply becomes a decoding error.
                try {
                    List<HallwayModel> hallways = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject hallwayObject = response.getJSONObject(i);
                        HallwayModel hallway = new HallwayModel(hallwayObject);
                        hallways.add(hallway);
                    }
                    hallwaysCallback.onSuccess(hallways);
                } catch (Exception e) {
                    e.printStackTrace();
                    hallwaysCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception e) {
                hallwaysCallback.onError(e);
            }

            @Override
            public void onError(int status, String message) {
                hallwaysCallback.onError(status, message);
            }
        });
    }

    public static void getLineAction(final Context context, RequestQueue requestQueue, int hallwayId, final LineCallback lineCallback){
        // The hallway id filters lines, e.g. hallwayId 2 gives "api/linea/all/1/100?sala=2".
        Api.call(context, requestQueue, "GET_LINES", Request.Method.GET, GET_ALL_LINE_URL+"?sala="+hallwayId, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                lineCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    List<LineModel> lines = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject lineObject = response.getJSONObject(i);
                        LineModel line = new LineModel(lineObject);
                        lines.add(line);
                    }
                    lineCallback.onSuccess(lines);
                } catch (Exception e) {
                    e.printStackTrace();
                    lineCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception e) {
                lineCallback.onError(e);
            }

            @Override
            public void onError(int status, String message) {
                lineCallback.onError(status, message);
            }
        });
    }

    public static void getBalancesAction(final Context context, RequestQueue requestQueue, String query, int lineId, int plantId, int hallWayId, int balanceId, final BalancesCallback balancesCallback){
        // Api.cancelCall gets the same tag as the request queued on the next line, before that
        // request exists, so only earlier GET_BALANCES requests can match it.
        Api.cancelCall(requestQueue, "GET_BALANCES");
        Api.call(context, requestQueue, "GET_BALANCES", Request.Method.GET, GET_ALL_BALANCES_URL+"?text="+Uri.encode(query)+"&planta="+plantId+"&sala="+hallWayId+"&linea="+lineId+"&balanza="+balanceId, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                balancesCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                // The list is named balance, but it holds one BalancesModel for each array
                // element, in reply order.
                try {
                    List<BalancesModel> balance = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject balanceObject = response.getJSONObject(i);
                        BalancesModel b = new BalancesModel(balanceObject);
                        balance.add(b);
                    }
                    balancesCallback.onSuccess(balance);
                } catch (Exception e) {
                    e.printStackTrace();
                    balancesCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception e) {
                balancesCallback.onError(e);
            }

            @Override
            public void onError(int status, String message) {
                balancesCallback.onError(status, message);
            }
        });
    }

    public static void getOperatorsAction(final Context context, RequestQueue requestQueue, String word, final OperatorCallback operatorCallback){
        // As in getBalancesAction, earlier requests under this tag are targeted before the new
        // search is queued.
        Api.cancelCall(requestQueue, "GET_OPERATORS");
        // The search word is escaped with Uri.encode, e.g. "ana m" gives "?text=ana%20m"; since
        // Android's Uri.encode returns null for null, a null word would be concatenated as the
        // text "null".
        Api.call(context, requestQueue, "GET_OPERATORS", Request.Method.GET, GET_ALL_OPERATORS_URL+"?text="+Uri.encode(word), null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                operatorCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    List<OperatorModel> operators = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject operatorObject = response.getJSONObject(i);
                        OperatorModel operator = new OperatorModel(operatorObject);
                        operators.add(operator);
                    }
                    operatorCallback.onSuccess(operators);
                } catch (Exception e) {
                    e.printStackTrace();
                    operatorCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception e) {
                operatorCallback.onError(e);
            }

            @Override
            public void onError(int status, String message) {
                operatorCallback.onError(status, message);
            }
        });
    }

    public static void getSettings(final Context context, RequestQueue requestQueue, int family,int hallway ,String text, final SettingsCallback settingsCallback){
        // The cancel-then-call order matches the other text searches, so repeated lookups share
        // the GET_SETTINGS tag.
        Api.cancelCall(requestQueue, "GET_SETTINGS");
        // The family argument is sent as the producto parameter, e.g. family 4, hallway 9, text
        // "x" gives "?text=x&producto=4&sala=9".
        Api.call(context, requestQueue, "GET_SETTINGS", Request.Method.GET, GET_ALL_SETTINGS_URL+"?text="+Uri.encode(text)+"&producto="+family+"&sala="+hallway, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                settingsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    List<SettingsModel> settings = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject settingObject = response.getJSONObject(i);
                        SettingsModel setting = new SettingsModel(settingObject);
                        settings.add(setting);
                    }
                    settingsCallback.onSuccess(settings);
                } catch (Exception e) {
                    e.printStackTrace();
                    settingsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }

            }

            @Override
            public void onError(Exception e) {
                settingsCallback.onError(e);
            }

            @Override
            public void onError(int status, String message) {
                settingsCallback.onError(status, message);
            }
        });
    }

    /**
     * Shares SettingsCallback with getSettings but ends in the single-object onSuccess, so the
     * callback must handle both the list and the single result.
     */
    public static void deleteSetting(final Context context, final RequestQueue requestQueue, int id, final SettingsCallback settingsCallback){
        // The PUT carries no body (null); the target is chosen only by the id in the path.
        Api.call(context, requestQueue, "DELETE_SETTING", Request.Method.PUT, PUT_DELETE_SETTINGS_URL+id, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The object reply is read as the resulting setting and passed to the caller.
                    SettingsModel setting = new SettingsModel(response);
                    settingsCallback.onSuccess(setting);
                } catch (JSONException e) {
                    e.printStackTrace();
                    settingsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }
            @Override
            public void onSuccess(JSONArray response) {
                // An array reply is the wrong shape for this call and is reported as a decoding
                // error.
                settingsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception e) {
                settingsCallback.onError(e);
            }

            @Override
            public void onError(int status, String message) {
                settingsCallback.onError(status, message);
            }
        });
    }

    public static void getFamily(final Context context, RequestQueue requestQueue, final FamilyCallback familyCallback){
        // No filter parameters are sent; the reply is read as ProductModel objects, delivered
        // through familyCallback.
        Api.call(context, requestQueue, "GET_PRODUCT", Request.Method.GET, GET_ALL_PRODUCT_URL, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                familyCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    List<ProductModel> families = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject familyObject = response.getJSONObject(i);
                        // Each element becomes a ProductModel, so the list handed to
                        // familyCallback is typed by product even though the names say family.
                        ProductModel f = new ProductModel(familyObject);
                        families.add(f);
                    }
                    familyCallback.onSuccess(families);
                } catch (Exception e) {
                    e.printStackTrace();
                    familyCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception e) {
                familyCallback.onError(e);
            }

            @Override
            public void onError(int status, String message) {
                familyCallback.onError(status, message);
            }
        });
    }

    public static void getVariety(final Context context, RequestQueue requestQueue, int id,final VarietyCallback varietyCallback){
        // The product id is passed as the producto parameter, e.g. id 5 gives
        // "api/variedad/all/1/100?producto=5".
        Api.call(context, requestQueue, "GET_VARIETY", Request.Method.GET, GET_ALL_VARIETY_URL+"?producto="+id, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                varietyCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    List<VarietyModel> varieties = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject varietyObject = response.getJSONObject(i);
                        VarietyModel v = new VarietyModel(varietyObject);
                        varieties.add(v);
                    }
                    varietyCallback.onSuccess(varieties);
                } catch (Exception e) {
                    e.printStackTrace();
                    varietyCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception e) {
                varietyCallback.onError(e);
            }

            @Override
            public void onError(int status, String message) {
                varietyCallback.onError(status, message);
            }
        });
    }

    public static void getUnit(final Context context, RequestQueue requestQueue, final UnitCallback unitCallback){
        // The tipo parameter is always 1 here; callers cannot choose another value.
        Api.call(context, requestQueue, "GET_UNIT", Request.Method.GET, GET_ALL_UNIT_URL+"?tipo="+1, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                unitCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    List<UnitModel> units = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject unitObject = response.getJSONObject(i);
                        UnitModel u = new UnitModel(unitObject);
                        units.add(u);
                    }
                    unitCallback.onSuccess(units);
                } catch (Exception e) {
                    e.printStackTrace();
                    unitCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception e) {
                unitCallback.onError(e);
            }

            @Override
            public void onError(int status, String message) {
                unitCallback.onError(status, message);
            }
        });
    }

    /**
     * The JSON body is passed through to Api.call as given; this method neither builds nor checks
     * its fields.
     */
    public static void postAddBalanceOperatorAction(final Context context, RequestQueue requestQueue, JSONObject body, final BalanceOperatorCallback balanceOperatorCallback){
        Api.call(context, requestQueue, "ADD_BALANZA_OPERARIO", Request.Method.POST, POST_ADD_BALANCE_OPERATOR_URL, body, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The object reply is not read at all; success carries no data, so the caller
                // learns only that the POST returned an object.
                balanceOperatorCallback.onSuccess();
            }

            @Override
            public void onSuccess(JSONArray response) {
                // An array reply counts as failure even if the server stored the record, because
                // only an object reply reaches onSuccess.
                balanceOperatorCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception e) {
                balanceOperatorCallback.onError(e);
            }

            @Override
            public void onError(int status, String message) {
                balanceOperatorCallback.onError(status, message);
            }
        });
    }

}
