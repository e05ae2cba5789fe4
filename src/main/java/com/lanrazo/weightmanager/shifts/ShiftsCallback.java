/*
 * Success callback for shift requests, delivering one parsed ShiftsModel.
 */
package com.lanrazo.weightmanager.shifts;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

public interface ShiftsCallback extends ErrorCallback {
    void onSuccess(ShiftsModel shiftsModel);
}
