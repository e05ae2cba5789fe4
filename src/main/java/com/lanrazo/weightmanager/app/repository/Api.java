/*
 * Sends JSON requests through Volley to the stored server and turns their outcomes into
 * ApiCallback calls. The short call form reads the server URL and the user's app token from
 * storage, and stops with NO_HOST_ERROR_CODE when no server is saved. The long form appends the
 * path, attaches a bearer header when a token is present and queues the request under the TAG,
 * which cancelCall later uses. A reply counts as success only when its status is ok and it carries
 * result or results. An error status passes the server's text through as CUSTOM_ERROR_CODE, and
 * Volley failures map to the numbered codes below.
 */
package com.lanrazo.weightmanager.app.repository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrazo.weightmanager.BuildConfig;
import com.lanrazo.weightmanager.server.ServerModel;
import com.lanrazo.weightmanager.userLogin.LoginActivity;
import com.lanrazo.weightmanager.userLogin.UserModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    /**
     * 15 seconds per attempt; with 0 retries and a backoff multiplier of 1, each request gets a
     * single attempt.
     */
    public static final int DEFAULT_TIMEOUT_MS = 15000;
    public static final int DEFAULT_MAX_RETRIES = 0;
    /**
     * Codes 0 to 7 let callers tell failures apart; each code except CUSTOM_ERROR_CODE has a fixed
     * message, while the custom one carries the server's own text.
     */
    public static final int UNDEFINED_ERROR_CODE = 0;
    public static final String UNDEFINED_ERROR_MESSAGE = "Ocurrió un error desconocido";
    public static final int NO_HOST_ERROR_CODE = 1;
    public static final String NO_HOST_ERROR_MESSAGE = "Host no configurado. Por favor, ir a configuración de servidor";
    public static final int RESPONSE_DECODING_ERROR_CODE = 2;
    public static final String RESPONSE_DECODING_ERROR_MESSAGE = "Ocurrió un error al obtener la respuesta";
    public static final int NETWORK_ERROR_CODE = 3;
    public static final String NETWORK_ERROR_MESSAGE = "Ocurrió un error de conexión";
    public static final int TIMEOUT_ERROR_CODE = 4;
    public static final String TIMEOUT_ERROR_MESSAGE = "Ocurrió un error de tiempo de espera";
    public static final int AUTH_ERROR_CODE = 5;
    public static final String AUTH_ERROR_MESSAGE = "Ocurrió un error de autenticación";
    public static final int SERVER_ERROR_CODE = 6;
    public static final String SERVER_ERROR_MESSAGE = "Ocurrió un error en el servidor";
    public static final  int CUSTOM_ERROR_CODE = 7;

    public static void call(Context context, RequestQueue requestQueue, final String TAG,
                            int method, String path, JSONObject body, final ApiCallback callback)
    {
        String url = getServerUrl(context);
        // Read before the url check; a missing user gives a null token, and the request then goes
        // out without an Authorization header.
        String appToken = getAppToken(context);
        if (url == null)
        {
            callback.onError(NO_HOST_ERROR_CODE, NO_HOST_ERROR_MESSAGE);
            return;
        }
        call(context, requestQueue, TAG, method, url, appToken, path, body, callback);
    }

    public static void call(Context context, RequestQueue requestQueue, final String TAG,
                            int method, String url, final String token, String path, JSONObject body, final ApiCallback callback)
    {
        url = url + path;
        Log.e(TAG+" -> METHOD", method+"");
        Log.e(TAG+" -> URL", url);
        // Bodies and replies carry passwords and tokens, so only a debug build logs them.
        if (BuildConfig.DEBUG && body != null)
            Log.e(TAG+" -> BODY", body.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (BuildConfig.DEBUG)
                    Log.e(TAG+" -> RESPONSE", response.toString());

                try {
                    // getString throws JSONException when status is missing, which lands in the
                    // catch below as a decoding error.
                    String status = response.getString("status");

                    if (status.equals("ok")){
                        if (response.has( "result")){

                            // A result that is present but null still counts as success and yields
                            // an empty object, so callers never receive null.
                            if (!response.isNull("result"))
                            {
                                JSONObject result = response.getJSONObject("result");
                                callback.onSuccess(result);
                            }else{
                                callback.onSuccess(new JSONObject());
                            }

                        }else if ( response.has( "results" )){

                            // results is read only when result is absent; a results value that is
                            // not an array throws and becomes a decoding error.
                            JSONArray results = response.getJSONArray("results");
                            callback.onSuccess(results);

                        }else{
                            // Status ok without either key is reported as undefined.
                            callback.onError(UNDEFINED_ERROR_CODE, UNDEFINED_ERROR_MESSAGE);
                        }
                    }
                    else if (status.equals("error")) {
                        // The server's error text becomes the message; a missing error key ends in
                        // the decoding error instead.
                        String customError = response.getString("error");
                        callback.onError(CUSTOM_ERROR_CODE, customError);
                    }
                    else{
                        callback.onError(UNDEFINED_ERROR_CODE, UNDEFINED_ERROR_MESSAGE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(RESPONSE_DECODING_ERROR_CODE, RESPONSE_DECODING_ERROR_MESSAGE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                // In Volley, NoConnectionError is a subtype of NetworkError, so it lands here;
                // anything matching no branch goes to the Exception overload with the raw
                // VolleyError.
                if (error instanceof NetworkError) {
                    callback.onError(NETWORK_ERROR_CODE, NETWORK_ERROR_MESSAGE);
                } else if (error instanceof TimeoutError) {
                    callback.onError(TIMEOUT_ERROR_CODE, TIMEOUT_ERROR_MESSAGE);
                } else if (error instanceof AuthFailureError) {
                    // A stored session ends and Login opens; without one, the caller is told.
                    boolean logged = UserModel.isLogged(context);
                    // isLogged is read first because onAuthFailureAction deletes the stored user,
                    // after which it would return false.
                    onAuthFailureAction(context, requestQueue);
                    if (!logged) callback.onError(AUTH_ERROR_CODE, AUTH_ERROR_MESSAGE);
                } else if (error instanceof ServerError) {
                    callback.onError(SERVER_ERROR_CODE, SERVER_ERROR_MESSAGE);
                } else if (error instanceof ParseError) {
                    callback.onError(RESPONSE_DECODING_ERROR_CODE, RESPONSE_DECODING_ERROR_MESSAGE);
                } else {
                    callback.onError(error);
                }

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                // This is the token passed into this call, fixed when the request is built.
                if (token != null)
                    headers.put("Authorization", "Bearer "+token);

                // Only header names are logged so the bearer token stays out of the log
                Log.e(TAG+" -> HEADERS", headers.keySet().toString());

                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, 1));
        // The tag lets cancelCall drop every pending request of one caller at once.
        jsonObjectRequest.setTag(TAG);
        requestQueue.add(jsonObjectRequest);
    }

    public static void cancelCall(RequestQueue requestQueue, final String TAG)
    {
        requestQueue.cancelAll(TAG);
    }

    private static void onAuthFailureAction(Context context, RequestQueue requestQueue)
    {
        try {
            // The filter accepts every request, so all pending calls on this queue are cancelled,
            // not only those under this TAG.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });

            // Acts only when a session is stored; FLAG_ACTIVITY_NEW_TASK lets a context that is
            // not an activity start Login.
            if (UserModel.isLogged(context))
            {
                UserModel.deleteUserData(context);

                Intent intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ((Activity)context).finishAffinity();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getServerUrl(Context context)
    {
        // Null when no server is stored, which the short call form reports as NO_HOST_ERROR_CODE.
        ServerModel server = ServerModel.getServerData(context);
        if ( server != null)
        {
            return server.getUrl();
        }
        return null;
    }

    private static String getAppToken(Context context)
    {
        // Null when no user is stored; requests then go out without Authorization.
        UserModel user = UserModel.getUserData(context);
        if ( user != null)
        {
            return user.getTokenApp();
        }
        return null;
    }

}
