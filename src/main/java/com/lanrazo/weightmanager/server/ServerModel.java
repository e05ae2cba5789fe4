/*
 * Immutable license record that can be built from a server JSON reply (keys "url", "cuenta",
 * "vencimiento") and saved to or loaded from ServerDB. Each static helper opens its own database
 * handle and closes it after one read or write, so callers need no open connection.
 */
package com.lanrazo.weightmanager.server;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The license data: the server url (ending in "/"), the licensed account and the deadline
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class ServerModel {
    private final String url;
    private final String account;
    private final String deadline;

    public ServerModel(JSONObject jsonObject) throws JSONException {
        this(jsonObject.getString("url"), jsonObject.getString("cuenta"), jsonObject.getString("vencimiento"));
    }

    ServerModel(String url, String account, String deadline) {
        this.url = url;
        this.account = account;
        this.deadline = deadline;
    }

    public String getUrl() {
        return url;
    }

    public String getAccount() {
        return account;
    }

    public String getDeadline() {
        return deadline;
    }

    public static ServerModel getServerData(Context context) {
        ServerDB serverDB = new ServerDB(context);
        // Opening the database creates the table on first use, so reading before any license was
        // saved returns null rather than failing.
        SQLiteDatabase db = serverDB.getWritableDatabase();
        ServerModel serverModel = serverDB.getData(db);
        db.close();
        return serverModel;
    }

    public static boolean isServerInitialized(Context context) {
        // Having any stored row counts as initialized; the deadline is not checked here.
        return getServerData(context) != null;
    }

    public boolean addOrUpdateServerData(Context context) {
        ServerDB serverDB = new ServerDB(context);
        SQLiteDatabase db = serverDB.getWritableDatabase();
        boolean result = serverDB.addOrUpdateData(db, this);
        db.close();
        return result;
    }
}
