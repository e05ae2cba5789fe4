/*
 * Holds one plant read from JSON ("id", "nombre") and builds name arrays from a list of plants,
 * either with a leading "--Seleccione--" placeholder for a picker or without one.
 */
package com.lanrazo.weightmanager.plants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlantModel {
    private int id;
    private String name;

    public PlantModel(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.name = json.getString("nombre");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * "--Seleccione--" comes first, so plant k sits at index k + 1.
     */
    public static String[] getPlants(List<PlantModel> plantModels) {
        // One slot more than the list: an empty list yields just the placeholder, and two plants
        // give [placeholder, first, second].
        String[] items = new String[plantModels.size() + 1];
        items[0] = "--Seleccione--";
        for (int i = 1; i <= plantModels.size(); i++) {
            items[i] = plantModels.get(i - 1).getName();
        }
        return items;
    }

    /**
     * Plain names without a placeholder; index i matches plantModels.get(i).
     */
    public static String[] getPlantName(List<PlantModel> plantModels) {
        String[] names = new String[plantModels.size()];
        for (int i = 0; i < plantModels.size(); i++) {
            names[i] = plantModels.get(i).getName();
        }
        return names;
    }
}
