/*
 * Delivers material results, either as a list or as a single item, along with the errors declared
 * in ErrorCallback.
 */
package com.lanrazo.weightmanager.material;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface MaterialCallback extends ErrorCallback {
    void onSuccess(List<MaterialModel> data);
    void onSuccess(MaterialModel data);
}
