/*
 * Holds a turn type's id and name parsed from JSON. It also forwards the list request to
 * TypeTurnApi and turns a list into an array of display names headed by a placeholder.
 */
package com.lanrazo.weightmanager.typeTurn;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeTurnModel {
    private int idTypeTurn;
    private String nameTypeTurn;


    /**
     * Both id and nombre are required; a missing key throws JSONException.
     */
    public TypeTurnModel(JSONObject jsonData) throws JSONException {
        this.idTypeTurn = jsonData.getInt("id");
        this.nameTypeTurn = jsonData.getString("nombre");
    }

    public int getIdTypeTurn() {
        return idTypeTurn;
    }

    public void setIdTypeTurn(int idTypeTurn) {
        this.idTypeTurn = idTypeTurn;
    }

    public String getNameTypeTurn() {
        return nameTypeTurn;
    }

    public void setNameTypeTurn(String nameTypeTurn) {
        this.nameTypeTurn = nameTypeTurn;
    }

    public static void getAllTypeTurn(Context context, RequestQueue requestQueue, final TypeTurnCallback typeTurnCallback){
        TypeTurnApi.getAllTypeTurn(context, requestQueue, typeTurnCallback);
    }

    /**
     * Index 0 holds the placeholder and each name moves up by one. Two types give a three-element
     * array of placeholder, first name and second name, and an empty list gives only the
     * placeholder.
     */
    public static String[] getNameTurn(List<TypeTurnModel> typeTurnModelList){
        String[] arrayNameTurn = new String[typeTurnModelList.size()+1];

        arrayNameTurn[0] = "-Selecciones--";
        for(int i=1; i<=typeTurnModelList.size(); i++ ){
            arrayNameTurn[i] = typeTurnModelList.get(i-1).getNameTypeTurn();
        }

        return arrayNameTurn;
    }
}
