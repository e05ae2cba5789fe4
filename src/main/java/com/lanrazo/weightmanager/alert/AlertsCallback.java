/*
 * Receives alert request results as one alert, a list, or ErrorCallback errors.
 */
package com.lanrazo.weightmanager.alert;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface AlertsCallback extends ErrorCallback {
    void onSuccess(AlertsModel alertsModel);

    void onSuccess(List<AlertsModel> alertsList);
}
