/*
 * Receives one EstateModel or a list of them, plus inherited ErrorCallback error reports.
 */
package com.lanrazo.weightmanager.estate;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface EstateCallback extends ErrorCallback {
    void onSuccess(EstateModel estatekModel);

    void onSuccess(List<EstateModel> estateModelList);


}
