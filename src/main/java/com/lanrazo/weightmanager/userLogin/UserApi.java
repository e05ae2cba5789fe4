/*
 * Sends the login request: it builds a JSON body from the credentials, posts it through Api.call,
 * and converts the reply into a UserModel for the caller's callback. An object reply becomes a
 * user. An array reply or a failed parse becomes a decoding error. Transport and server errors
 * pass through unchanged.
 */
package com.lanrazo.weightmanager.userLogin;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi{
    /**
     * Relative path that is handed to Api.call along with the method and body.
     */
    private static final String POST_LOGIN_URL = "api/auth/user";

     public static void loginAction(Context context, RequestQueue requestQueue, String username, final String password, final UserCallback userCallback) {
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("usuario", username);
            requestObj.put("contrasena", password);
        }catch (JSONException e) {
            e.printStackTrace();
            // Returns right after reporting, so no request is sent without a complete body.
            userCallback.onError(e);
            return;
        }

        Api.call(context, requestQueue, "LOGIN", Request.Method.POST, POST_LOGIN_URL, requestObj, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The typed password is stored in the model together with the parsed response
                    // fields.
                    UserModel userModel = new UserModel(jsonObject, password);
                    userCallback.onSuccess(userModel);
                }catch (JSONException e) {
                    e.printStackTrace();
                    userCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                // A login reply must be a single object, so any array is reported as a decoding
                // failure.
                userCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception e) {
                userCallback.onError(e);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                userCallback.onError(errorCode, errorMessage);
            }

        });
    }

}
