/*
 * Holds an estate's id and name parsed from JSON, builds spinner labels from a list of them, and
 * forwards loading to EstateApi.
 */
package com.lanrazo.weightmanager.estate;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EstateModel {

    private int id;
    private String name;
    /**
     * Throws JSONException if id or nombre is missing or mistyped.
     */
    public EstateModel(JSONObject object) throws JSONException {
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
     * Index 0 holds a fixed prompt, so position p maps to list element p-1; two estates give three
     * entries.
     */
    public static String[] getEstate(List<EstateModel> estateModels) {
        String[] items = new String[estateModels.size() + 1];
        items[0] = "Seleccione";
        for (int i = 1; i <= estateModels.size(); i++) {
            items[i] = estateModels.get(i - 1).getName();
        }
        return items;
    }


    public static void getEstates(
            Context context,
            RequestQueue requestQueue,
            EstateCallback estateCallback
    ) {
        EstateApi.getEstates(context, requestQueue, estateCallback);
    }

}
