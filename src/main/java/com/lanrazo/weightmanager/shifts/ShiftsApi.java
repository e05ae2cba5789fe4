/*
 * Wraps the shift endpoints of the remote API. Each static method builds a path from a fixed
 * constant and passes it to Api.call, together with a tag, an HTTP method and an optional JSON
 * body, then turns the generic ApiCallback into a ShiftsCallback. Results become ShiftsModel
 * objects. If the response shape does not match what the request expects, or parsing throws, the
 * caller gets onError with Api.RESPONSE_DECODING_ERROR_CODE and a fixed message. Transport and
 * server errors from Api.call pass through both onError overloads unchanged, and no state is kept
 * between calls.
 */
package com.lanrazo.weightmanager.shifts;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftsApi {
    //Url de la api
    private  static final String GET_SHIFTS_URL = "api/turno/all/1/1";
    private static final String POST_SAVE_URL = "api/turno/store";
    /**
     * Used as a prefix: the shift id is appended directly, so id 42 gives "api/turno/edit/42".
     */
    private static final String PUT_UPDATE_URL = "api/turno/edit/";

    public static void getShiftsOpen(Context context, RequestQueue requestQueue, int idHall, String date, final ShiftsCallback shiftsCallback){
        // The hall id and date are concatenated as given, so the date must contain only characters
        // that are valid in a query string.
        Api.call(context, requestQueue, "GET_SHIFTS", Request.Method.GET, GET_SHIFTS_URL+"?sala="+idHall+"&producccion="+date, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // This listing is expected to arrive as an array, so an object response is
                // reported as a decoding error rather than parsed.
                shiftsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // Only the first element becomes the result. An array of three shifts yields
                    // the model for index 0, and an empty array is treated as a decoding error.
                    if(response.length() > 0){
                        ShiftsModel shiftsModel = new ShiftsModel(response.getJSONObject(0));
                        shiftsCallback.onSuccess(shiftsModel);
                    } else {
                        shiftsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shiftsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception e) {
                shiftsCallback.onError(e);
            }

            @Override
            public void onError(int typeError, String message) {
                shiftsCallback.onError(typeError, message);
            }
        });
    }

    public static void postAddShifts(Context context, RequestQueue requestQueue, JSONObject body, final ShiftsCallback shiftsCallback){
        Api.call(context, requestQueue, "ADD_SHIFTS", Request.Method.POST, POST_SAVE_URL, body, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Save and edit expect the server to return the stored shift as a single
                    // object. A missing required field makes the ShiftsModel constructor throw,
                    // which becomes a decoding error.
                    ShiftsModel shiftsModel = new ShiftsModel(response);
                    shiftsCallback.onSuccess(shiftsModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                    shiftsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                // An array does not match the expected single shift, so it is reported as a
                // decoding error.
                shiftsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception e) {
                shiftsCallback.onError(e);
            }

            @Override
            public void onError(int typeError, String message) {
                shiftsCallback.onError(typeError, message);
            }
        });
    }

    public static void putEditShifts(Context context, RequestQueue requestQueue, int idShifts, JSONObject body, final ShiftsCallback shiftsCallback){
        // Handled the same way as the save request; only the method and the id-suffixed path
        // differ.
        Api.call(context, requestQueue, "EDIT_SHIFTS", Request.Method.PUT, PUT_UPDATE_URL+idShifts, body, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    ShiftsModel shiftsModel = new ShiftsModel(response);
                    shiftsCallback.onSuccess(shiftsModel);
                } catch (JSONException e) {
                    e.printStackTrace();
                    shiftsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                shiftsCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onError(Exception e) {
                shiftsCallback.onError(e);
            }

            @Override
            public void onError(int typeError, String message) {
                shiftsCallback.onError(typeError, message);
            }
        });

    }
}
