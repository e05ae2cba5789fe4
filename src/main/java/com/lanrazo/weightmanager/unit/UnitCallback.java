/*
 * Callback for unit requests: one success hook takes a list of units, the other a single unit, and
 * errors arrive through the inherited ErrorCallback methods.
 */
package com.lanrazo.weightmanager.unit;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface UnitCallback extends ErrorCallback {
    void onSuccess(List<UnitModel> unitModels);
    void onSuccess(UnitModel unitModel);

}
