/*
 * Receives either a list of conditions or a single one, plus the error methods of ErrorCallback.
 */
package com.lanrazo.weightmanager.condition;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface ConditionCallback extends ErrorCallback {

    void onSuccess(List<ConditionModel> conditionArray);

    void onSuccess(ConditionModel condition);

}
