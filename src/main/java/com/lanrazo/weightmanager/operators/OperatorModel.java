/*
 * Holds one operator parsed from a JSON object with keys id, dni, nombre and apellido. Any missing
 * key makes the constructor throw JSONException, and no setters change the fields afterward.
 */
package com.lanrazo.weightmanager.operators;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorModel {
    private int id;
    private String dni;
    private String firstname;
    private String lastname;


    public OperatorModel(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getInt("id");
        dni=jsonObject.getString("dni");
        firstname=jsonObject.getString("nombre");
        lastname=jsonObject.getString("apellido");
    }

    public int getId() {
        return id;
    }

    public String getDni() {
        return dni;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    /**
     * Returns only first names, in list order; an empty list gives an empty array, and duplicate
     * names are kept.
     */
    public static String[] getOperators(List<OperatorModel> operatorModels) {
        String[] operators = new String[operatorModels.size()];
        for (int i=0;i<operatorModels.size();i++ ){
            operators[i]=operatorModels.get(i).firstname;
        }
        return operators;
    }

}
