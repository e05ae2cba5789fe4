/*
 * Fetches the list of turn types through Api.call, converts each array element into a
 * TypeTurnModel and passes the complete list to TypeTurnCallback. Errors from Api.call are
 * forwarded unchanged. An object response, or any element that fails to parse, is reported as a
 * decoding error instead.
 */
package com.lanrazo.weightmanager.typeTurn;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeTurnApi {
    //Url de la api
    private static final String GET_ALL_TYPE_SHIFT_URL = "api/tipoturno/all/1/100";

    public static void getAllTypeTurn(Context context, RequestQueue requestQueue, final TypeTurnCallback typeTurnCallback){
        Api.call(context, requestQueue, "GET_TYPE_TURN", Request.Method.GET, GET_ALL_TYPE_SHIFT_URL, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The listing is expected as an array, so an object response is not parsed.
                typeTurnCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    List<TypeTurnModel> typeTurnList = new ArrayList<>();
                    JSONObject jsonObjectTypeTurn;

                    // Every element must parse. One bad element makes the whole call fail with no
                    // partial list, while an empty array succeeds with an empty list.
                    for(int i=0; i<response.length(); i++){
                        jsonObjectTypeTurn = response.getJSONObject(i);
                        typeTurnList.add(new TypeTurnModel(jsonObjectTypeTurn));
                    }
                    typeTurnCallback.onSuccess(typeTurnList);
                } catch (Exception e) {
                    e.printStackTrace();
                    typeTurnCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception e) {
                typeTurnCallback.onError(e);
            }

            @Override
            public void onError(int typeError, String message) {
                typeTurnCallback.onError(typeError, message);
            }
        });
    }
}
