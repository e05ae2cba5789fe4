/*
 * Holds an operator's DNI and a balance id read from the JSON keys OperadorDni and BalanzaId. The
 * constructor throws JSONException if either key is missing or BalanzaId can't be read as an int,
 * and the setters allow later changes.
 */
package com.lanrazo.weightmanager.operator;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatorSessionCustom {

    private String OperadorDni;

    private int BalanzaId;


    public OperatorSessionCustom(JSONObject jsonObject) throws JSONException {
        OperadorDni = jsonObject.getString("OperadorDni");
        BalanzaId = jsonObject.getInt("BalanzaId");
    }

    public String getOperadorDni() {
        return OperadorDni;
    }

    public void setOperadorDni(String operadorDni) {
        OperadorDni = operadorDni;
    }

    public int getBalanzaId() {
        return BalanzaId;
    }

    public void setBalanzaId(int balanzaId) {
        BalanzaId = balanzaId;
    }

}
