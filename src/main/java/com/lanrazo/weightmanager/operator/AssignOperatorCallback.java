/*
 * Typed callback for assignment results, receiving one AssignOperatorModel or a list, plus
 * ErrorCallback's members.
 */
package com.lanrazo.weightmanager.operator;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface AssignOperatorCallback extends ErrorCallback {

    void onSuccess(AssignOperatorModel newAssigns);

    void onSuccess(List<AssignOperatorModel> newAssigns);

}
