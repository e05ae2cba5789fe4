/*
 * Parses hallways (id, codigo, nombre, plantaId) from JSON and builds name arrays from lists of
 * them, with or without a leading prompt entry.
 */
package com.lanrazo.weightmanager.hallaways;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HallwayModel {
    private int id;
    private String code;
    private String name;
    private int plantaId;

    /**
     * plantaId is read as an int, so a missing or non-numeric value throws JSONException, just
     * like the other keys.
     */
    public HallwayModel(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.code = json.getString("codigo");
        this.name = json.getString("nombre");
        this.plantaId = json.getInt("plantaId");
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getPlantaId() {
        return plantaId;
    }

    /**
     * Index 0 is the prompt, so position p refers to element p-1; an empty list still yields one
     * entry.
     */
    public static String[] getHallways(List<HallwayModel> hallwayModels) {
        String[] items = new String[hallwayModels.size() + 1];
        items[0] = "--Seleccione--";
        for (int i = 1; i <= hallwayModels.size(); i++) {
            items[i] = hallwayModels.get(i - 1).getName();
        }
        return items;
    }

    /**
     * No prompt entry here, so array positions match list indices directly.
     */
    public static String[] getHall(List<HallwayModel> hallwayModels) {
        String[] names = new String[hallwayModels.size()];
        for (int i = 0; i < hallwayModels.size(); i++) {
            names[i] = hallwayModels.get(i).getName();
        }
        return names;
    }
}
