/*
 * Static helpers that send device requests through Api.call and turn its replies into
 * DeviceCallback results. Each request carries a tag ("GET_DEVICE", "ADD_DEVICE" or
 * "UPDATE_DEVICE"), and only the listing first passes its tag to Api.cancelCall. Api's callback
 * delivers either a JSONObject or a JSONArray. The listing expects an array, while add and update
 * expect an object, and the other shape is reported as RESPONSE_DECODING_ERROR_CODE. Transport and
 * status errors are forwarded unchanged.
 */
package com.lanrazo.weightmanager.Device;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi {

    private static final String GET_SHOW_DEVICE_URL = "api/dispositivo/all/1/100";
    private static final String POST_ADD_DEVICE_URL = "api/dispositivo/store";
    /**
     * The trailing slash lets the device id be appended directly, e.g. id 7 gives
     * api/dispositivo/edit/7.
     */
    private static final String PUT_UPDATE_DEVICE_URL = "api/dispositivo/edit/";

    public static void getDevice(Context context, RequestQueue queue, int userId, final DeviceCallback deviceCallback){

        // Uses the same tag as the call below, so a listing still pending under GET_DEVICE goes to
        // Api.cancelCall before the new one is issued.
        Api.cancelCall( queue, "GET_DEVICE" );

        // The user filter goes in the query string, e.g. userId 5 gives
        // api/dispositivo/all/1/100?usuario=5; the null body means the GET sends no JSON.
        Api.call( context, queue, "GET_DEVICE", Request.Method.GET, GET_SHOW_DEVICE_URL + "?usuario=" + userId, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A single object is not a device list, so this is reported as a decoding error
                // rather than a success.
                deviceCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {

                    List<DeviceModel> userDevices = new ArrayList<>();

                    // Every element must be an object that DeviceModel can parse; one bad element
                    // aborts the whole list.
                    for( int idx = 0; idx < response.length(); idx++ ){

                        JSONObject objUserDevice = response.getJSONObject(idx);

                        userDevices.add( new DeviceModel( objUserDevice ));

                    }

                    // An empty array reaches onSuccess as an empty list, not as an error.
                    deviceCallback.onSuccess(userDevices);


                }catch (Exception e){
                    e.printStackTrace();
                    // Any exception, including a DeviceModel parse failure, ends here; the partly
                    // built list is discarded and only the decoding error code is reported.
                    deviceCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }

            }

            @Override
            public void onError(Exception volleyError) {
                // Transport failures go to the Exception overload of onError; status failures go
                // to the int overload below.
                deviceCallback.onError(volleyError);
            }

            @Override
            public void onError(int statusCode, String message) {
                deviceCallback.onError(statusCode, message);
            }
        } );


    }

    public static void postAddDevice(Context context, RequestQueue queue, JSONObject device, final DeviceCallback callback){

        // Unlike the listing, no cancelCall precedes this, so earlier ADD_DEVICE requests are left
        // running.
        Api.call(context, queue, "ADD_DEVICE", Request.Method.POST, POST_ADD_DEVICE_URL, device, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try{
                    // The reply must contain every key DeviceModel requires; a missing key throws
                    // JSONException into the catch below.
                    callback.onSuccess(new DeviceModel(response));
                }catch (JSONException e){
                    e.printStackTrace();
                    callback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }

            }

            @Override
            public void onSuccess(JSONArray response) {
                // An array reply is rejected because a single created device is expected.
                callback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception volleyError) {
                callback.onError(volleyError);
            }

            @Override
            public void onError(int statusCode, String message) {
                callback.onError(statusCode, message);
            }
        });
    }

    public static void putUpdateDeviceToken(Context context, RequestQueue queue, int deviceId, JSONObject device, final DeviceCallback callback){

        // The device id is appended to the path and the JSON body is sent with PUT.
        Api.call(context, queue, "UPDATE_DEVICE", Request.Method.PUT, PUT_UPDATE_DEVICE_URL + deviceId, device, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try{
                    // Parsed the same way as the add reply, so the same required keys apply.
                    callback.onSuccess(new DeviceModel(response));
                }catch (JSONException e){
                    e.printStackTrace();
                    callback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }

            }

            @Override
            public void onSuccess(JSONArray response) {
                callback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception volleyError) {
                callback.onError(volleyError);
            }

            @Override
            public void onError(int statusCode, String message) {
                callback.onError(statusCode, message);
            }
        });
    }
}
