/*
 * Keeps the license data in a local SQLite table of three text columns (url, account, deadline).
 * Writers call addOrUpdateData, which clears the table before inserting, and readers call getData,
 * which builds a ServerModel from the first row or returns null when nothing has been stored. Both
 * take a database the caller has already opened and will close.
 */
package com.lanrazo.weightmanager.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ServerDB extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "Server";
    private static final String KEY_URL = "url";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_DEADLINE = "deadline";

    public ServerDB(Context context){
        // The table name doubles as the database file name; raising the version number makes the
        // framework call onUpgrade, which drops the stored license.
        super(context, TABLE_NAME,null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE_NAME + " (" +
                KEY_URL + " TEXT, " +
                KEY_ACCOUNT + " TEXT, " +
                KEY_DEADLINE + " TEXT )";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * A renewal replaces the stored license, so only one row is ever kept.
     */
    public boolean addOrUpdateData(SQLiteDatabase db, ServerModel serverModel) {
        ContentValues values = new ContentValues();
        values.put(KEY_URL, serverModel.getUrl());
        values.put(KEY_ACCOUNT, serverModel.getAccount());
        values.put(KEY_DEADLINE, serverModel.getDeadline());

        db.delete(TABLE_NAME, null, null);
        // insert returns the new row id, or -1 on failure, so a positive id means the license was
        // written.
        return db.insert(TABLE_NAME, null, values) > 0;
    }

    public ServerModel getData(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        ServerModel serverModel = null;
        if (cursor.moveToFirst()) {
            serverModel = new ServerModel(
                    cursor.getString(cursor.getColumnIndex(KEY_URL)),
                    cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT)),
                    cursor.getString(cursor.getColumnIndex(KEY_DEADLINE)));
        }
        cursor.close();
        return serverModel;
    }
}
