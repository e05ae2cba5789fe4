/*
 * Wraps the integer CodEvento read from a JSON object and forwards fetching it to CorrelativeApi.
 */
package com.lanrazo.weightmanager.correlative;

import android.content.Context;

import com.android.volley.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrelativeModel {

    private int codEvent;

    /**
     * Throws JSONException when "CodEvento" is missing or cannot be read as an int.
     */
    public CorrelativeModel(JSONObject response) throws JSONException {
        codEvent = response.getInt("CodEvento");
    }

    public int getCodEvent() {
        return codEvent;
    }

    /**
     * Delegates to CorrelativeApi.getCodeCorrelative unchanged.
     */
    public static void getCodeCorrelative(Context context, RequestQueue requestQueue, final CorrelativeCallback callback) {
        CorrelativeApi.getCodeCorrelative(context, requestQueue, callback);
    }
}
