/*
 * Builds the JSON bodies for license requests and holds the licencia string that the server
 * returns. getDeviceDataJson describes the device and the app. getPostJson adds the credentials on
 * top of that description, and postLicenseAction sends the result through LicenseApi.
 * LicenseActivity also encrypts the same device JSON to draw its QR code.
 */
package com.lanrazo.weightmanager.license;

import android.content.Context;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseModel {

    /**
     * Sent under aplicacionCodigo in every device description.
     */
    public static final String APPLICATION_CODE = "YOUR_APPLICATION_CODE";
    public static final String VERSION_CODE = "YOUR_VERSION_CODE";

    private String licencia;

    public LicenseModel(JSONObject object) throws JSONException {
        this.licencia = object.getString("licencia");
    }

    public static JSONObject getDeviceDataJson(Context context) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("dispositivoCodigo", AppUtils.getDeviceUID(context));
        object.put("aplicacionCodigo", APPLICATION_CODE);
        // The version gets a "v" prefix, the same form LicenseActivity shows on screen.
        object.put("aplicacionVersion", "v" + AppUtils.getAppVersion(context));
        object.put("osNombre","Android");
        // These Build fields report the OS release, the manufacturer and the model of the running
        // device.
        object.put("osVersion", Build.VERSION.RELEASE);
        object.put("plataformaNombre", Build.MANUFACTURER);
        object.put("plataformaVersion", Build.MODEL);
        return object;
    }

    public static JSONObject getPostJson(
            Context context,
            String username,
            String password
    ) throws JSONException {
        // Each call starts from a newly built device object, so the credentials are added only to
        // this request's body.
        JSONObject object = getDeviceDataJson(context);
        object.put("correo", username);
        object.put("contrasena", password);
        return object;
    }

    public static void postLicenseAction(
            Context context,
            RequestQueue requestQueue,
            String username,
            String password,
            LicenseApiCallback licenseApiCallback
    ) {
        // A JSONException raised while building the body is delivered through onError(Exception)
        // instead of being thrown, so the caller learns of it through the callback.
        try {
            LicenseApi.postLicenseAction(
                    context,
                    requestQueue,
                    getPostJson(context, username, password),
                    licenseApiCallback
            );
        }
        catch (Exception e) {
            e.printStackTrace();
            licenseApiCallback.onError(e);
        }
    }

    public String getLicencia() {
        return licencia;
    }

    public void setLicencia(String licencia) {
        this.licencia = licencia;
    }

}
