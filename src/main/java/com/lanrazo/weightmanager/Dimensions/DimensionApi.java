/*
 * Fetches the dimension list from the server through the shared Api helper and turns it into
 * DimensionModel objects for a DimensionCallback. getDimensions gives Api.call an anonymous
 * ApiCallback that maps each outcome onto the caller's callback. An array reply becomes a model
 * list, and an object reply or a parsing failure becomes a decoding error. Exception and
 * code-and-message errors pass through unchanged.
 */
package com.lanrazo.weightmanager.Dimensions;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DimensionApi {
    private static final String GET_DIMENSIONS_ALL_URL = "api/Dimensiones/all/1/100";

    public static void getDimensions(final Context context, RequestQueue requestQueue, final DimensionCallback dimensionCallback) {
        Api.call(context, requestQueue, "GET_ESTATES", Request.Method.GET, GET_DIMENSIONS_ALL_URL, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // A single object is not the expected list, so it is reported as a decoding error
                // rather than as success.
                dimensionCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray objectArray) {
                // Any element that fails to parse drops the whole partial list and reports a
                // decoding error, so the caller gets every model or none; an empty array gives an
                // empty list.
                try {
                    List<DimensionModel> array = new ArrayList<>();
                    for (int i = 0; i < objectArray.length(); i++) {
                        JSONObject object = objectArray.getJSONObject(i);
                        array.add(new DimensionModel(object));
                    }
                    dimensionCallback.onSuccess(array);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dimensionCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception ex) {
                dimensionCallback.onError(ex);
            }

            @Override
            public void onError(int errorCode, String error) {
                dimensionCallback.onError(errorCode, error);
            }
        });
    }


}
