/*
 * Holds one device parsed from a JSON object and exposes its fields through getters. Construction
 * reads seven required keys, then an optional nested "usuario" object for the owner. The static
 * methods only forward to DeviceApi.
 */
package com.lanrazo.weightmanager.Device;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.userLogin.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModel {

    private int id;
    private String uid;
    private String osName;
    private String osVersion;
    private String plaformName;
    private String plaformVersion;
    private String token;

    private UserModel userModel;

    private int userId;
    /**
     * getInt and getString throw JSONException when id, uid, os_name, os_version, plaform_name,
     * plaform_version or token is missing, so a partial object is never built.
     */
    public DeviceModel(JSONObject device) throws JSONException {

        this.id             = device.getInt("id");
        this.uid            = device.getString("uid");
        this.osName         = device.getString("os_name");
        this.osVersion      = device.getString("os_version");
        this.plaformName    = device.getString("plaform_name");
        this.plaformVersion = device.getString("plaform_version");
        this.token          = device.getString("token");

        // When usuario is absent or JSON null, the constructor returns here; userId stays 0 and
        // userModel stays null.
        if( !device.has("usuario") || device.isNull("usuario") )
            return;

        JSONObject objUser = device.getJSONObject("usuario");

        // The owner id is read from the nested object, which is also passed whole to UserModel.
        this.userId = objUser.getInt("id");

        this.userModel = new UserModel(objUser, "");

    }

    public int getId() {
        return this.id;
    }

    public String getUid() {
        return this.uid;
    }

    public String getOsName() {
        return this.osName;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getPlaformName() {
        return this.plaformName;
    }

    public String getToken() {
        return this.token;
    }

    public String getPlaformVersion() {
        return this.plaformVersion;
    }

    /**
     * Returns 0 when the source JSON had no usuario.
     */
    public int getUserId() {
        return this.userId;
    }

    /**
     * Returns null when the source JSON had no usuario, so callers must check before use.
     */
    public UserModel getUserModel() {
        return this.userModel;
    }

    /**
     * Only forwards to DeviceApi; results arrive through the callback.
     */
    public static void getDevice(Context context, RequestQueue queue, int userId, final DeviceCallback callback){
        DeviceApi.getDevice(context, queue, userId, callback);
    }

    public static void postAddDevice(Context context, RequestQueue queue, JSONObject deviceJson, final DeviceCallback callback){
        DeviceApi.postAddDevice(context, queue, deviceJson, callback);
    }

    public static void putUpdateDeviceToken(Context context, RequestQueue queue, int deviceId, JSONObject deviceJson, final DeviceCallback callback){
        DeviceApi.putUpdateDeviceToken(context, queue, deviceId, deviceJson, callback);
    }

}
