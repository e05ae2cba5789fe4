/*
 * Holds one line parsed from a JSON object and builds arrays of line names for selection lists.
 */
package com.lanrazo.weightmanager.lines;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LineModel {

    private int id;
    private String code;
    private String name;
    private int hallwayId;

    /**
     * getInt and getString throw JSONException when a key is missing or has the wrong type, so all
     * four keys are required.
     */
    public LineModel(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.code = jsonObject.getString("codigo");
        this.name = jsonObject.getString("nombre");
        this.hallwayId = jsonObject.getInt("salaId");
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


    public int getHallwayId() {
        return hallwayId;
    }

    /**
     * Puts the prompt at index 0 and shifts each name up by one. For 2 lines the array is [prompt,
     * name0, name1], so a selected index i maps to data.get(i - 1).
     */
    public static String[] getLine(List<LineModel> data){
        String[] response = new String[data.size() + 1];

        response[0] = "--Seleccione--";
        for (int i = 1; i <= data.size(); i++) {
            response[i] = data.get(i - 1).getName();
        }

        return response;
    }

    /**
     * Unlike getLine there is no prompt, so array indexes match list indexes directly.
     */
    public static String[] getNameLine(List<LineModel> data){
        String[] response = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            response[i] = data.get(i).getName();
        }
        return response;
    }
}
