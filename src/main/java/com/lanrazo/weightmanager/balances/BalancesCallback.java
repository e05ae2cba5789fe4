/*
 * Callback for balance requests with three success forms (no data, one model, or a list) plus the
 * error methods inherited from ErrorCallback.
 */
package com.lanrazo.weightmanager.balances;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface BalancesCallback extends ErrorCallback {
    void onSuccess();

    void onSuccess(BalancesModel response);

    void onSuccess(List<BalancesModel> response);

}
