/*
 * Delivers an operator lookup's parsed list; failures arrive through the inherited ErrorCallback
 * methods.
 */
package com.lanrazo.weightmanager.operators;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface OperatorCallback extends ErrorCallback {
    void onSuccess(List<OperatorModel> operatorModels);
}
