/*
 * Holds a condition's id and name parsed from JSON, turns a list of conditions into an array of
 * their names, and forwards the fetch request to ConditionApi.
 */
package com.lanrazo.weightmanager.condition;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionModel {

    private int id;
    private String name;

    /**
     * Throws JSONException when "id" or "nombre" is missing, or when id cannot be read as an int.
     */
    public ConditionModel(JSONObject response) throws JSONException {
        this.id = response.getInt("id");
        this.name = response.getString("nombre");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Names keep the list order, so index i of the result matches conditions.get(i); an empty list
     * gives an empty array.
     */
    public static String[] getNameCondition(List<ConditionModel> conditions) {
        String[] names = new String[conditions.size()];
        for (int i = 0; i < conditions.size(); i++) {
            names[i] = conditions.get(i).getName();
        }
        return names;
    }

    /**
     * Delegates to ConditionApi with no extra handling.
     */
    public static void getCondition(Context context, RequestQueue requestQueue, final ConditionCallback callback) {
        ConditionApi.getCondition(context, requestQueue, callback);
    }
}
