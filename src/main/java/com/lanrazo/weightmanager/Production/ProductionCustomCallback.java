/*
 * Callback for production submissions: a success with no payload, plus the inherited error
 * methods.
 */
package com.lanrazo.weightmanager.Production;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

public interface ProductionCustomCallback extends ErrorCallback {
    void onSuccess();
}
