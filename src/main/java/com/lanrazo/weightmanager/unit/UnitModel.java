/*
 * Builds a measurement unit from a JSON object and turns a list of units into a string array for
 * display.
 */
package com.lanrazo.weightmanager.unit;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitModel {
    private int id;
    private String name;
    private String abbreviation;
    private double converter;

    /**
     * The converter arrives as a JSON string, so a non-numeric value such as "abc" throws
     * NumberFormatException, which is not covered by the declared JSONException.
     */
    public UnitModel(JSONObject jsonObject)throws JSONException{
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("nombre");
        this.abbreviation = jsonObject.getString("abrevitura");
        this.converter = Double.parseDouble(jsonObject.getString("conversor"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public double getConverter() {
        return converter;
    }

    /**
     * Fills the array with abbreviations, not names, keeping list order: units with abbreviations
     * "kg" and "lb" give {"kg", "lb"}, and an empty list gives an empty array.
     */
    public static String[] getNameUnit(List<UnitModel> listUnitModel){
        String[] nameUnit = new String[listUnitModel.size()];
        for (int i=0; i<listUnitModel.size(); i++){
            nameUnit[i] = listUnitModel.get(i).getAbbreviation();
        }

        return nameUnit;
    }
}
