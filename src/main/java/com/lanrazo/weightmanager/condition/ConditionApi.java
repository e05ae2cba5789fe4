/*
 * Fetches the condition list through Api.call and turns each element of the returned JSON array
 * into a ConditionModel. Only an array response counts as success. An object response, or any
 * element that fails to parse, is reported to the callback as a decoding error. Transport and
 * server errors are passed through unchanged. Only the list overload of
 * ConditionCallback.onSuccess is called here.
 */
package com.lanrazo.weightmanager.condition;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionApi {

    private static final String GET_ALL_CONDITION_URL = "api/estado/all/1/100";

    public static void getCondition(Context context, RequestQueue requestQueue, final ConditionCallback callback) {
        // No request body is sent with this GET.
        Api.call(context, requestQueue, "GET_CONDITION", Request.Method.GET, GET_ALL_CONDITION_URL, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A single object is not the expected shape, so it is reported as a decoding
                // error.
                callback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    JSONObject jsonObjectEntity;
                    List<ConditionModel> conditionArray = new ArrayList<>();
                    // Elements are parsed in server order; the first element that fails ends the
                    // loop and no partial list is delivered.
                    for (int i = 0; i < response.length(); i++) {
                        jsonObjectEntity = response.getJSONObject(i);
                        conditionArray.add(new ConditionModel(jsonObjectEntity));
                    }
                    // An empty array yields an empty list, not an error.
                    callback.onSuccess(conditionArray);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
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
