/*
 * Holds a balance id and a Dni read as strings from a JSON object, with getters and setters to
 * read or replace them after construction.
 */
package com.lanrazo.weightmanager.balopeturno;

import org.json.JSONException;
import org.json.JSONObject;

public class BalOpeTurnModel {

    private String IdBalance;
    private String Dni;

    /**
     * Reads the keys "IdBalanza" and "Dni"; getString throws JSONException when either key is
     * missing.
     */
    public BalOpeTurnModel(JSONObject response) throws JSONException {
        IdBalance = response.getString("IdBalanza");
        Dni = response.getString("Dni");
    }

    public String getDni() {
        return Dni;
    }

    public void setDni(String dni) {
        Dni = dni;
    }

    public String getIdBalance() {
        return IdBalance;
    }

    public void setIdBalance(String IdBalance) {
        this.IdBalance = IdBalance;
    }
}
