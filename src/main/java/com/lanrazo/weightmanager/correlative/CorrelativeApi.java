/*
 * Requests a correlative from the server at a fixed path and parses the JSON object answer into a
 * CorrelativeModel. An array answer, or an object without a readable integer CodEvento, is
 * reported as a decoding error. Network and server errors are forwarded unchanged to the callback.
 */
package com.lanrazo.weightmanager.correlative;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CorrelativeApi {

    private static final String GET_CORRELATIVE_URL = "correlativo/autoincrement";

    public static void getCodeCorrelative(Context context, RequestQueue requestQueue, final CorrelativeCallback callback) {
        Api.call(context, requestQueue, "GET_CORRELATIVE ", Request.Method.GET, GET_CORRELATIVE_URL, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Only JSONException is caught here; any other exception, including one thrown
                    // by the callback, propagates.
                    CorrelativeModel correlative = new CorrelativeModel(response);
                    callback.onSuccess(correlative);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // An array is not the expected shape and is reported as a decoding error.
                callback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }
}
