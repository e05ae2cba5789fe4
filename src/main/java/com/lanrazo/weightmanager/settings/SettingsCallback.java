package com.lanrazo.weightmanager.settings;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

/**
 * Interfaz que define los métodos de respuesta de los settings
 * al consultarlos.
 */
public interface SettingsCallback extends ErrorCallback {

    /**
     * Called for list queries. The single-object overload below is called for show, add and
     * update.
     */
    void onSuccess(List<SettingsModel> settings);

    void onSuccess(SettingsModel setting);
}
