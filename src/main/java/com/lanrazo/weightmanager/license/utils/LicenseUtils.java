/*
 * Links license handling to AesUtils. An incoming license string is decrypted with a key built
 * from a fixed prefix and this device's UID, then parsed as JSON into a ServerModel. Outgoing
 * device data is encrypted with a separate fixed offline key.
 */
package com.lanrazo.weightmanager.license.utils;

import android.content.Context;

import com.lanrazo.weightmanager.app.utils.AppUtils;
import com.lanrazo.weightmanager.server.ServerModel;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseUtils {
    public static ServerModel getServerDataFromLicense(Context context, String license) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, JSONException {
        // A license encrypted under a different key fails either in decryption, with one of the
        // declared exceptions, or at the JSON parse below with JSONException.
        String jsonData = AesUtils.decrypt(license, getLicenseKey(context));

        JSONObject jsonObject = new JSONObject(jsonData);

        return new ServerModel(jsonObject);
    }

    public static String encryptDeviceData(String deviceData) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
        return AesUtils.encrypt(deviceData, getOfflineKey());
    }

    private static String getLicenseKey(Context context) {
        String deviceUID = AppUtils.getDeviceUID(context);

        String id = "YOUR_LICENSE_KEY_PREFIX";
        id = id.toUpperCase();

        // Both parts are uppercased, so the key does not depend on the case of the UID. AesUtils
        // then cuts or pads the combined string to 32 characters.
        return id + "-" + deviceUID.toUpperCase();
    }

    private static String getOfflineKey() {
        String id = "YOUR_OFFLINE_KEY";
        return id.toUpperCase();
    }
}
