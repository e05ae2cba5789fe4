/*
 * Fetches the estate list through the shared Api helper and turns the raw JSON replies into
 * EstateCallback results. A GET request to a fixed relative path goes onto the caller's Volley
 * queue. Only an array reply counts as valid, and each element becomes an EstateModel. An object
 * reply or any parse failure is reported as a decoding error. Transport and server errors pass
 * straight through to the caller's callback.
 */
package com.lanrazo.weightmanager.estate;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EstateApi {

    /**
     * This path is constant, so every call asks for the same resource.
     */
    private static final String GET_ESTATES_ALL_URL = "api/predio/all/1/100";




    public static void getEstates(
            Context context,
            RequestQueue requestQueue,
            EstateCallback estateCallback
    ) {
        Api.call(
                context,
                requestQueue,
                "GET_ESTATES",
                Request.Method.GET,
                GET_ESTATES_ALL_URL,
                null,
                new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // A single object is not a list, so this shape is reported as undecodable
                        // instead of being passed to onSuccess(EstateModel).
                        estateCallback.onError(
                                Api.RESPONSE_DECODING_ERROR_CODE,
                                "Ocurri\u00f3 un error al obtener la respuesta"
                        );
                    }

                    @Override
                    public void onSuccess(JSONArray array) {
                        // One element that is not an object, or that lacks id or nombre, aborts
                        // the whole list, and the callback gets a single error with no partial
                        // list.
                        try {
                            List<EstateModel> estateList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                estateList.add(
                                        new EstateModel(item)
                                );
                            }
                            // An empty array reaches here as an empty list, not as an error.
                            estateCallback.onSuccess(estateList);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            estateCallback.onError(
                                    Api.RESPONSE_DECODING_ERROR_CODE,
                                    "Ocurri\u00f3 un error al obtener la respuesta"
                            );
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        estateCallback.onError(e);
                    }

                    @Override
                    public void onError(int code, String message) {
                        estateCallback.onError(code, message);
                    }
                }
        );
    }

}
