/*
 * Parses products with id, codigo and nombre from JSON and turns lists of them into name arrays
 * for pickers, either plain or led by a fixed first label.
 */
package com.lanrazo.weightmanager.family;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductModel {
    private int id;
    private String code;
    private String name;

    /**
     * Throws JSONException when any of the three keys is missing or mistyped.
     */
    public ProductModel(JSONObject object) throws JSONException {
        this.id = object.getInt("id");
        this.code = object.getString("codigo");
        this.name = object.getString("nombre");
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


    /**
     * Names keep list order, so index i matches element i; an empty list gives an empty array.
     */
    public static String[] getNamesArray(List<ProductModel> productModels) {
        String[] names = new String[productModels.size()];
        for (int i = 0; i < productModels.size(); i++) {
            names[i] = productModels.get(i).getName();
        }
        return names;
    }

    public static String[] getNamesArrayEveryoneSpinner(List<ProductModel> productModels) {
        String[] names = new String[productModels.size() + 1];
        names[0] = "Todos";
        for (int i = 1; i <= productModels.size(); i++) {
            names[i] = productModels.get(i - 1).getName();
        }
        return names;
    }

    /**
     * Same layout with a selection prompt at index 0, so array position p maps to list element
     * p-1.
     */
    public static String[] getNamesArrayPickerSpinner(List<ProductModel> productModels) {
        String[] names = new String[productModels.size() + 1];
        names[0] = "-Seleccione-";
        for (int i = 1; i <= productModels.size(); i++) {
            names[i] = productModels.get(i - 1).getName();
        }
        return names;
    }



}
