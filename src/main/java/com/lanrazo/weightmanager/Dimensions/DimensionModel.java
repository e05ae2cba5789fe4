/*
 * Wraps one dimension record read from a JSON object (an int "id" and a string "nombre") and turns
 * a list of them into a matching array of names for display. Fetching the list is handed to
 * DimensionApi, which reports back through the given DimensionCallback.
 */
package com.lanrazo.weightmanager.Dimensions;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DimensionModel {
    private int id;
    private String name;

    /**
     * Throws JSONException when either key is missing or cannot be read as the needed type, so a
     * caller never gets a half-filled model.
     */
    public DimensionModel(JSONObject object) throws JSONException {
        this.id = object.getInt("id");
        this.name = object.getString("nombre");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Plain names without a placeholder; index i matches dimensionModels.get(i).
     */
    public static String[] getDimensionName(List<DimensionModel> dimensionModels) {
        String[] names = new String[dimensionModels.size()];
        for (int i = 0; i < dimensionModels.size(); i++) {
            names[i] = dimensionModels.get(i).getName();
        }
        return names;
    }

    public static void getDimensions(
            Context context,
            RequestQueue requestQueue,
            DimensionCallback dimensionCallback
    ) {
        DimensionApi.getDimensions(context, requestQueue, dimensionCallback);
    }
}
