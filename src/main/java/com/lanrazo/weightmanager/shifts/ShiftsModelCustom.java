/*
 * Reads the integer ids BalanzaId and TurnoId from a JSON object. The constructor throws
 * JSONException if either key is missing or not numeric.
 */
package com.lanrazo.weightmanager.shifts;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftsModelCustom {
    private int BalanzaId;
    private int TurnoId;

    public ShiftsModelCustom(JSONObject jsonData) throws JSONException {
        this.BalanzaId = jsonData.getInt("BalanzaId");
        this.TurnoId = jsonData.getInt("TurnoId");
    }

    public int getBalanzaId() {
        return BalanzaId;
    }

    public void setBalanzaId(int balanzaId) {
        BalanzaId = balanzaId;
    }

    public int getTurnoId() {
        return TurnoId;
    }

    public void setTurnoId(int turnoId) {
        TurnoId = turnoId;
    }
}
