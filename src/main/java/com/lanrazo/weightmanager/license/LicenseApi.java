/*
 * Posts a JSON body to the license server's client-authorization endpoint and maps the reply into
 * LicenseApiCallback results. This Api.call variant takes the host and the endpoint as separate
 * arguments, unlike the relative-path form used elsewhere. A JSON object reply becomes a
 * LicenseModel. An array reply, or an object without licencia, is reported as error code 2.
 * Transport and server errors pass through unchanged.
 */
package com.lanrazo.weightmanager.license;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseApi {

    /**
     * Host passed to Api.call together with POST_LICENSE_ENDPOINT for every license post.
     */
    private static final String KEY_MANAGER_HOST = "https://key-v1.keyserver.example/";
    private static final String POST_LICENSE_ENDPOINT = "api/authclient";

    public static void postLicenseAction(
            Context context,
            RequestQueue requestQueue,
            JSONObject postJson,
            LicenseApiCallback licenseApiCallback
    ) {
        Api.call(
                context,
                requestQueue,
                "POST_LICENSE",
                Request.Method.POST,
                KEY_MANAGER_HOST,
                null,
                POST_LICENSE_ENDPOINT,
                postJson,
                new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // LicenseModel reads only licencia, so any other fields in the reply
                            // are ignored.
                            LicenseModel licenseModel = new LicenseModel(object);
                            licenseApiCallback.onSuccess(licenseModel);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            // Code 2 marks a reply that could not be turned into a LicenseModel.
                            licenseApiCallback.onError(2, "Ocurri\u00f3 un error al obtener la respuesta");
                        }
                    }

                    @Override
                    public void onSuccess(JSONArray array) {
                        // An array is never a valid license reply, so it gets the same code 2
                        // error as a parse failure.
                        licenseApiCallback.onError(2, "Ocurri\u00f3 un error al obtener la respuesta");
                    }

                    @Override
                    public void onError(Exception e) {
                        licenseApiCallback.onError(e);
                    }

                    @Override
                    public void onError(int code, String message) {
                        licenseApiCallback.onError(code, message);
                    }
                }
        );
    }

}
