/*
 * Delivers line results, either as a list or as a single item, along with the errors declared in
 * ErrorCallback.
 */
package com.lanrazo.weightmanager.lines;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface LineCallback extends ErrorCallback  {
    void onSuccess(List<LineModel> data);
    void onSuccess(LineModel data);
}
