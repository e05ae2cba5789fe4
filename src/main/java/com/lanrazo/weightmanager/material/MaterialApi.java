/*
 * Fetches materials from the server through the shared Api helper, in one of two ways. The first
 * is a GET on a fixed path, filtered by variety, setting and text in the query string. The second
 * is a POST search that carries text and paging in a JSON body. Both requests use the GET_MATERIAL
 * tag, expect a JSON array, map each element to a MaterialModel and report the list, and treat a
 * JSON object reply as a decoding error.
 */
package com.lanrazo.weightmanager.material;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.repository.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialApi {
    private static final String GET_MATERIAL_ALL_URL = "api/material/all/1/100";
    private static final String GET_MATERIAL_SEARCH = "api/material/search";

    public static void getMaterial(Context context, RequestQueue requestQueue, String text, int variedadId, int configuracionId, final MaterialCallback materialCallback) {
        // Literal "%20" sequences are removed. The rest of the text is encoded into the query, so
        // spaces, "&" or "#" stay part of it.
        text = text.replaceAll("%20", "");

        // For example, variedadId 3, configuracionId 7 and text "caja roja" give
        // api/material/all/1/100?variedadId=3&configuracion=7&text=caja%20roja.
        String url = GET_MATERIAL_ALL_URL + "?variedadId=" + variedadId + "&configuracion=" + configuracionId + "&text=" + Uri.encode(text);

        // Uses the same GET_MATERIAL tag as the call below and as getMaterialSearch, so both
        // methods act on the same tagged requests.
        Api.cancelCall(requestQueue, "GET_MATERIAL");
        Api.call(context, requestQueue, "GET_MATERIAL", Request.Method.GET, url, null, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A JSON object where an array is expected is reported as a decoding error; its
                // contents are not inspected.
                materialCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                // An element that is not an object, or that lacks a required MaterialModel field,
                // aborts the whole loop. The callback therefore gets either every item or an
                // error, never part of the list.
                try {
                    List<MaterialModel> list = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        MaterialModel materialModel = new MaterialModel(jsonObject);
                        list.add(materialModel);
                    }
                    materialCallback.onSuccess(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    materialCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception error) {
                // Network exceptions and status errors from Api pass through to the caller
                // unchanged.
                materialCallback.onError(error);
            }

            @Override
            public void onError(int statusCode, String message) {
                materialCallback.onError(statusCode, message);
            }
        });
    }

    public static void getMaterialSearch(Context context, RequestQueue requestQueue, String text, final MaterialCallback materialCallback) {
        // The body keys are sent capitalized as written. If a put fails, the exception is only
        // logged and the request still goes out with the keys set so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Text", text);
            // Page and Limit are fixed, so every search sends the same values, 1 and 100.
            jsonObject.put("Page",1);
            jsonObject.put("Limit",100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Api.cancelCall(requestQueue, "GET_MATERIAL");
        // Unlike getMaterial, the search text travels in the body rather than the URL, so it needs
        // no URL encoding.
        Api.call(context, requestQueue, "GET_MATERIAL", Request.Method.POST, GET_MATERIAL_SEARCH, jsonObject, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                materialCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
            }

            @Override
            public void onSuccess(JSONArray response) {
                // Decodes the response in the same way as getMaterial's array handler: all
                // elements are converted, or the result is a single decoding error.
                try {
                    List<MaterialModel> list = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        MaterialModel materialModel = new MaterialModel(jsonObject);
                        list.add(materialModel);
                    }
                    materialCallback.onSuccess(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    materialCallback.onError(Api.RESPONSE_DECODING_ERROR_CODE, "Ocurrió un error al obtener la respuesta");
                }
            }

            @Override
            public void onError(Exception error) {
                materialCallback.onError(error);
            }

            @Override
            public void onError(int statusCode, String message) {
                materialCallback.onError(statusCode, message);
            }
        });
    }
}
