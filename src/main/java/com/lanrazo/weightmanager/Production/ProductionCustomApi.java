/*
 * Posts a production record as a JSON body to the server through Api.call and reduces the reply to
 * the ProductionCustomCallback outcomes. An object reply counts as success with no data passed on,
 * and an array reply is treated as a decoding error. Exception and code-and-message errors are
 * forwarded unchanged.
 */
package com.lanrazo.weightmanager.Production;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductionCustomApi {
    private static final String POST_PRODUCTION = "api/produccion/storeRLS1000";

    public static void postAddProduction(final Context context,
                                         RequestQueue requestQueue,
                                         JSONObject bodys,
                                         final ProductionCustomCallback productionCustomCallback) {
        Api.call(context, requestQueue,
                "ADD_SETTING",
                Request.Method.POST,
                POST_PRODUCTION, bodys, new ApiCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The reply's contents are not read; receiving any JSON object is enough
                        // to report success.
                        productionCustomCallback.onSuccess();
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        // This endpoint is expected to answer with an object, so an array is
                        // reported as a decoding error.
                        productionCustomCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                    }

                    @Override
                    public void onError(Exception error) {
                        productionCustomCallback.onError(error);
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        productionCustomCallback.onError(errorCode, error);
                    }
                });
    }
}
