/*
 * Data holder for the logged-in user, filled either from the login response JSON or, through its
 * setters, from the stored row in UserDB. Its static helpers each open UserDB, perform one read,
 * insert or delete, and close the database before returning. login passes the request to UserApi,
 * and LoginActivity then calls saveUserData on the model it receives. Devices come only from the
 * login JSON and are not stored.
 */
package com.lanrazo.weightmanager.userLogin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.Device.DeviceModel;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel{
    private String id;
    private String username;
    private String password;
    private String firstName;
    private String lastName;
    private String photoUrl;
    private String email;
    private String typeUserId;
    private String tokenApp;
    /**
     * No constructor sets this field, so a user saved right after login stores null here unless
     * setTokenFcm is called first.
     */
    private String tokenFcm;
    /**
     * Set only by the JSON constructor when "dispositivos" holds an object; otherwise null, which
     * includes every model loaded from UserDB.
     */
    private List<DeviceModel> deviceModel;

    /**
     * Used by UserDB.getData, which fills each field through the setters.
     */
    public UserModel() {}

    /**
     * Profile fields are read from the nested "usuario" object and the token from the top level.
     * For example, {"usuario":{...},"token":"t"} needs all seven user keys, and any missing one
     * throws JSONException.
     */
    public UserModel(JSONObject jsonObject, String password) throws JSONException {
        JSONObject jsonUser = jsonObject.getJSONObject("usuario");
        this.id = jsonUser.getString("id");
        this.username = jsonUser.getString("usuario");
        this.password = password;
        this.firstName = jsonUser.getString("nombreUsuario");
        this.lastName = jsonUser.getString("apellido");
        this.photoUrl = jsonUser.getString("foto");
        this.email = jsonUser.getString("email");
        this.typeUserId = jsonUser.getString("tipoUsuarioId");
        this.tokenApp = jsonObject.getString("token");

        /*obtener la lista de dispositivos que tiene el usuario*/
        if(jsonObject.has("dispositivos") && !jsonObject.isNull("dispositivos")){
            JSONObject jsonDevice = jsonObject.getJSONObject("dispositivos");
            // The value is read as a single object and wrapped in a one-element immutable list, so
            // adding to or removing from that list throws UnsupportedOperationException.
            this.deviceModel = Collections.singletonList(new DeviceModel(jsonDevice));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getTypeUserId() {
        return typeUserId;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTypeUserId(String typeUserId) {
        this.typeUserId = typeUserId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTokenApp() {
        return tokenApp;
    }

    public void setTokenApp(String tokenApp) {
        this.tokenApp = tokenApp;
    }

    public String getTokenFcm() {
        return tokenFcm;
    }

    public void setTokenFcm(String tokenFcm) {
        this.tokenFcm = tokenFcm;
    }

    public static UserModel getUserData(Context context) {
        UserDB userDB = new UserDB(context);
        // A writable database is opened even for this read; the first open creates or upgrades the
        // table.
        SQLiteDatabase db = userDB.getWritableDatabase();
        UserModel userModel = userDB.getData(db);
        db.close();
        return userModel;
    }

    public static boolean isLogged(Context context) {
        // True whenever any row exists, whatever its contents.
        return getUserData(context) != null;
    }

    public boolean saveUserData(Context context) {
        UserDB userDB = new UserDB(context);
        SQLiteDatabase db = userDB.getWritableDatabase();
        // Rows are never replaced: saving twice leaves two rows until deleteUserData clears them
        // all.
        boolean result = userDB.addData(db, this);
        db.close();
        return result;
    }

    public static boolean deleteUserData(Context context) {
        UserDB userDB = new UserDB(context);
        SQLiteDatabase db = userDB.getWritableDatabase();
        // Returns false when no row was stored.
        boolean result = userDB.deleteData(db);
        db.close();
        return result;
    }

    public List<DeviceModel> getDeviceModel() {
        return deviceModel;
    }

    public static void login(Context context, RequestQueue requestQueue, String username, String password, UserCallback userCallback) {
        // Nothing is stored here; the caller decides whether to save the user it receives on
        // success.
        UserApi.loginAction(context, requestQueue, username, password, userCallback);
    }

}
