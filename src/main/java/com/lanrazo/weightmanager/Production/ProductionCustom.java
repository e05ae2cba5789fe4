/*
 * Entry point for submitting a production record: postAddProduction passes the context, request
 * queue, JSON body and callback unchanged to ProductionCustomApi, which performs the POST and
 * reports the outcome.
 */
package com.lanrazo.weightmanager.Production;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONObject;

public class ProductionCustom {
    public static void postAddProduction(Context context,
                                         RequestQueue requestQueue,
                                         JSONObject bodys,
                                         final ProductionCustomCallback productionAddCustomCallback) {
        ProductionCustomApi.postAddProduction(context,
                requestQueue,
                bodys,
                productionAddCustomCallback);
    }
}
