/*
 * Wraps Api.call for single-setting requests: create by POST, fetch by id with GET, and update by
 * id with PUT. Each call turns the ApiCallback reply into a SettingsCallback reply. A JSON object
 * is parsed into a SettingsModel and passed to onSuccess(SettingsModel). A parse failure or an
 * array reply becomes onError with RESPONSE_DECODING_ERROR_CODE, and request errors are passed on
 * unchanged. The list form of onSuccess is never called here.
 */
package com.lanrazo.weightmanager.settings;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingApi {
    /**
     * These are relative paths passed to Api.call. The show and edit paths end in a slash so the
     * id can be appended, for example id 7 gives "api/configuracion/show/7".
     */
    private static final String GET_SHOW_SETTING_URL = "api/configuracion/show/";
    private static final String POST_ADD_SETTINGS_URL = "api/configuracion/store";
    private static final String PUT_UPDATE_SETTING_URL = "api/configuracion/edit/";

    /**
     * data is sent as the request body, and the reply is expected to be the stored setting as one
     * JSON object.
     */
    public static void postAddSetting(Context context, RequestQueue requestQueue, JSONObject data, final SettingsCallback settingsCallback) {
        Api.call(context, requestQueue, "ADD_SETTING", Request.Method.POST, POST_ADD_SETTINGS_URL, data, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The SettingsModel constructor throws JSONException on a reply it cannot
                    // read, and the catch below turns that into a decoding error.
                    settingsCallback.onSuccess(new SettingsModel(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    settingsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // An array is not a valid reply for one setting, so it is reported with the same
                // decoding error as a parse failure.
                settingsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception errorException) {
                // Exceptions from the request layer are passed on without change.
                settingsCallback.onError(errorException);
            }

            @Override
            public void onError(int statusCode, String message) {
                settingsCallback.onError(statusCode, message);
            }
        });
    }

    /**
     * A GET carries no body, so null is passed as the data.
     */
    public static void getShowSetting(Context context, RequestQueue requestQueue, int configurationId, final SettingsCallback settingsCallback) {
        Api.call(context, requestQueue, "SHOW_SETTING", Request.Method.GET, GET_SHOW_SETTING_URL + configurationId, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    settingsCallback.onSuccess(new SettingsModel(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    settingsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                settingsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception errorException) {
                settingsCallback.onError(errorException);
            }

            @Override
            public void onError(int statusCode, String message) {
                settingsCallback.onError(statusCode, message);
            }
        });
    }

    public static void putUpdateSetting(Context context, RequestQueue requestQueue, int idConfig, JSONObject data, final SettingsCallback settingsCallback) {
        // The setting id goes in the path, and the changed fields go in the body.
        Api.call(context, requestQueue, "UPDATE_SETTING", Request.Method.PUT, PUT_UPDATE_SETTING_URL + idConfig, data, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    settingsCallback.onSuccess(new SettingsModel(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    settingsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // Here too, an array reply is treated as an undecodable response.
                settingsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception errorException) {
                settingsCallback.onError(errorException);
            }

            @Override
            public void onError(int statusCode, String message) {
                // The status code and message from the request layer are passed on without change.
                settingsCallback.onError(statusCode, message);
            }
        });
    }

}
