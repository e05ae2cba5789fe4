package com.lanrazo.weightmanager.plants;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

/**
 * Receives plant results; errors arrive through the inherited ErrorCallback methods.
 */
public interface PlantsCallback extends ErrorCallback {
    void onSuccess(PlantModel plantModel);

    void onSuccess(List<PlantModel> plantModels);
}
