/*
 * Receives a parsed LicenseModel on success, plus inherited ErrorCallback errors.
 */
package com.lanrazo.weightmanager.license;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

public interface LicenseApiCallback extends ErrorCallback {

    void onSuccess(LicenseModel licenseModel);

}
