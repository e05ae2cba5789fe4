/*
 * Wraps the alert REST endpoints in static methods. Each hands Api.call a request tag, an HTTP
 * method, a relative path and an optional JSON body, then turns the raw ApiCallback result into
 * AlertsModel objects for an AlertsCallback. The list call expects a JSON array and every other
 * call expects a JSON object. A response of the other shape is reported as a decoding error rather
 * than parsed. Transport and server errors pass through to the caller unchanged, so callers see
 * one callback interface whichever stage failed.
 */
package com.lanrazo.weightmanager.alert;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertApi {

    /**
     * The list path carries fixed path segments and query values, so every call requests exactly
     * this same URL; changing them changes what the list screen receives.
     */
    private static final String GET_ALL_ALERT_URL = "api/alerta/all/1/100?linea=0&sala=1";
    /**
     * Paths ending in a slash get the alert id appended directly, e.g. id 7 gives
     * api/alerta/show/7.
     */
    private static final String GET_SHOW_ALERT_URL = "api/alerta/show/";
    private static final String POST_STORE_ALERT_URL = "api/alerta/store";
    private static final String PUT_UPDATE_ALERT_URL = "api/alerta/edit/";

    /**
     * Deletion is sent as a PUT to this path, not as an HTTP DELETE.
     */
    private static final String PUT_DELETE_ALERT_URL = "api/alerta/delete/";

    //Obtener todos los elementos
    public static void GetAllAlert(Context context, RequestQueue rq, final AlertsCallback alertsCallback){
        Api.call(context, rq,"GET_ALL_ALERT",  Request.Method.GET, GET_ALL_ALERT_URL, null, new ApiCallback(){

            @Override
            public void onSuccess(JSONObject results) {
                // An object here means the server did not return the expected list, so it is
                // reported as a decoding error instead of being parsed.
                alertsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE,"Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray results) {
                // The whole list is built before the callback runs. If any element fails to parse,
                // the broad catch turns it into the decoding error and no partial list is
                // delivered.
                try {
                    List<AlertsModel> models = new ArrayList<>();
                    // An empty array yields an empty list through onSuccess, not an error.
                    for(int i = 0; i < results.length(); i++){
                        JSONObject jsonObject = results.getJSONObject(i);
                        models.add(new AlertsModel(jsonObject));
                    }
                    alertsCallback.onSuccess(models);
                }catch(Exception exception){
                    exception.printStackTrace();
                    alertsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE,"Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception exception) {
                alertsCallback.onError(exception);
            }

            @Override
            public void onError(int code, String message) {
                alertsCallback.onError(code, message);
            }
        });
    }

    //Obtener un elemento
    public static void getShowAlertId(Context context, RequestQueue rq, int idAlert, final AlertsCallback alertsCallback){
        Api.call(context, rq,"SHOW_ALERT",  Request.Method.GET, GET_SHOW_ALERT_URL + idAlert, null, new ApiCallback(){

            @Override
            public void onSuccess(JSONObject results) {
                // Only a JSONException from the model constructor becomes a decoding error here;
                // any other exception it throws is not caught by this method.
                try {
                    AlertsModel model = new AlertsModel(results);
                    alertsCallback.onSuccess(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE,"Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onSuccess(JSONArray results) {
                // An array is the wrong shape for a single alert and is rejected without
                // inspecting its contents.
                alertsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE,"Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception exception) {
                alertsCallback.onError(exception);
            }

            @Override
            public void onError(int code, String message) {
                alertsCallback.onError(code, message);
            }
        });
    }

    //Enviar elemento
    public static void postAddAlert(Context context, RequestQueue rq, JSONObject params, final AlertsCallback alertsCallback){
        // params becomes the request body. The callback receives the alert as parsed from the
        // server's reply, not the params that were sent.
        Api.call(context, rq, "ADD_ALERT",  Request.Method.POST, POST_STORE_ALERT_URL, params, new ApiCallback(){
            @Override
            public void onSuccess(JSONObject results) {
                try {
                    AlertsModel model = new AlertsModel(results);

                    alertsCallback.onSuccess(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE,"Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onSuccess(JSONArray results) {
                // Same shape rule as the other single-object calls: an array reply is reported as
                // a decoding error.
                alertsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE,"Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception exception) {
                alertsCallback.onError(exception);
            }

            @Override
            public void onError(int code, String message) {
                alertsCallback.onError(code, message);
            }
        });
    }

    //Actualizar elemento
    public static void putUpdateAlert(Context context, RequestQueue rq, int idAlert, JSONObject params,final AlertsCallback alertsCallback){
        // The id goes in the path and the changed fields go in params. The callback gets the
        // object the server returns, parsed as an AlertsModel.
        Api.call(context, rq, "UPDATE_ALERT",  Request.Method.PUT, PUT_UPDATE_ALERT_URL + idAlert, params, new ApiCallback(){

            @Override
            public void onSuccess(JSONObject results) {
                try {
                    AlertsModel model = new AlertsModel(results);
                    alertsCallback.onSuccess(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE,"Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onSuccess(JSONArray results) {
                // An array reply to an update is treated like any other wrong-shaped response.
                alertsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE,"Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception exception) {
                alertsCallback.onError(exception);
            }

            @Override
            public void onError(int code, String message) {
                alertsCallback.onError(code, message);
            }
        });
    }


    //Eliminar elemento
    public static void deleteAlert(Context context, RequestQueue rq, int idAlert, final AlertsCallback alertsCallback){
        // No body is sent; the id in the path alone selects the alert. The reply object is parsed
        // as an AlertsModel, so a reply the model constructor cannot parse surfaces as the
        // decoding error.
        Api.call(context, rq, "DELETE_ALERT",  Request.Method.PUT, PUT_DELETE_ALERT_URL + idAlert, null, new ApiCallback(){

            @Override
            public void onSuccess(JSONObject results) {
                try {
                    AlertsModel model = new AlertsModel(results);
                    alertsCallback.onSuccess(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                    alertsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE,"Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onSuccess(JSONArray results) {
                // An array reply to delete is rejected the same way as for the other single-object
                // calls.
                alertsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE,"Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception exception) {
                alertsCallback.onError(exception);
            }

            @Override
            public void onError(int code, String message) {
                alertsCallback.onError(code, message);
            }
        });
    }
}
