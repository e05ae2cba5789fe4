/*
 * Builds a variety from a JSON object with id, nombre and an optional nested producto, and turns a
 * list of varieties into spinner labels.
 */
package com.lanrazo.weightmanager.variety;

import com.lanrazo.weightmanager.family.ProductModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VarietyModel {
    private int id;
    private String name;
    private ProductModel productModel;
    private int idProduct;

    public VarietyModel(JSONObject jsonObject) throws JSONException {
        // getInt and getString throw JSONException when id or nombre is missing.
        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("nombre");
        // Whether producto is absent or JSON null, productModel stays null and idProduct stays 0.
        if(jsonObject.has("producto") && !jsonObject.isNull("producto")) {
            JSONObject productObject = jsonObject.getJSONObject("producto");
            idProduct = productObject.getInt("id");
            productModel = new ProductModel(productObject);
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ProductModel getProductModel() {
        return productModel;
    }

    /**
     * Index 0 is a placeholder, so spinner position p maps to models.get(p - 1). For example,
     * varieties A and B give ["-Seleccione-", "A", "B"], and an empty list gives only the
     * placeholder.
     */
    public static String[] getNameArraySpinner(List<VarietyModel> models) {
        String[] strings = new String[models.size() + 1];
        strings[0] = "-Seleccione-";
        for (int i = 1; i <= models.size(); i++) {
            strings[i] = models.get(i - 1).getName();
        }
        return strings;
    }
}
