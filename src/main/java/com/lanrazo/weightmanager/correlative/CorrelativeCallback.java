/*
 * Receives the parsed correlative on success, or an error through the inherited ErrorCallback
 * methods.
 */
package com.lanrazo.weightmanager.correlative;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

public interface CorrelativeCallback extends ErrorCallback {

    void onSuccess(CorrelativeModel correlative);

}
