/*
 * Callback with a no-argument success signal plus the error methods inherited from ErrorCallback.
 */
package com.lanrazo.weightmanager.balopeturno;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

public interface BalanceOperatorCallback extends ErrorCallback {

    void onSuccess();
}
