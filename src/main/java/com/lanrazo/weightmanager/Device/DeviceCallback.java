/*
 * Receives a device list or a single device; failures arrive through ErrorCallback.
 */
package com.lanrazo.weightmanager.Device;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface DeviceCallback extends ErrorCallback {
    void onSuccess(List<DeviceModel> deviceList);
    void onSuccess(DeviceModel device);
}
