/*
 * Login callback adding a success hook for the user; errors are inherited.
 */
package com.lanrazo.weightmanager.userLogin;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

public interface UserCallback extends ErrorCallback {
    void onSuccess(UserModel userModel);
}
