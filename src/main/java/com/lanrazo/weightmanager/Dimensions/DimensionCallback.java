/*
 * Callback contract for dimension requests: a list or a single model on success, plus the
 * inherited error methods.
 */
package com.lanrazo.weightmanager.Dimensions;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface DimensionCallback extends ErrorCallback {
    void onSuccess(List<DimensionModel> models);
    void onSuccess(DimensionModel model);
}
