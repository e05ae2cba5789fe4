/*
 * Receives one ProductModel or a list of them, plus inherited ErrorCallback error reports.
 */
package com.lanrazo.weightmanager.family;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface FamilyCallback extends ErrorCallback {

    void onSuccess(ProductModel product);


    void onSuccess(List<ProductModel> productModels);
}
