/*
 * Success side of Api.call, with one overload for a result object and one for a results array.
 */
package com.lanrazo.weightmanager.app.repository;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ApiCallback extends ErrorCallback
{
    void onSuccess(JSONObject response);
    void onSuccess(JSONArray responses);
}
