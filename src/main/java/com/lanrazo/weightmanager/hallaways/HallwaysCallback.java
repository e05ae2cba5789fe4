/*
 * Receives one HallwayModel or a list of them, plus inherited ErrorCallback error reports.
 */
package com.lanrazo.weightmanager.hallaways;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface HallwaysCallback extends ErrorCallback {
    void onSuccess(HallwayModel hallwayModel);


    void onSuccess(List<HallwayModel> hallwayModels);
}
