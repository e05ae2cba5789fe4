/*
 * Delivers the result of a variety request, a single variety or a list, along with the error
 * callbacks inherited from ErrorCallback.
 */
package com.lanrazo.weightmanager.variety;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface VarietyCallback extends ErrorCallback {
    void onSuccess(VarietyModel varietyModel);
    void onSuccess(List<VarietyModel> models);
}
