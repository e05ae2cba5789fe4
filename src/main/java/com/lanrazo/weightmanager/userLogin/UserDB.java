/*
 * SQLite helper for a single table that holds the logged-in user's profile and tokens. UserModel
 * opens it, runs one of addData, getData or deleteData, and closes the database. A row present
 * means a user is logged in, and deleting all rows logs the user out. Every column is TEXT, and
 * the password column is always written as null.
 */
package com.lanrazo.weightmanager.userLogin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDB extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "User";
    private static final String KEY_ID_USER = "_id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_PHOTO_URL = "photo";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_TYPE_USER_ID = "type_user_id";
    private static final String KEY_TOKEN_APP = "token_app";
    private static final String KEY_TOKEN_FCM = "token_fcm";

    public UserDB(Context context){
        // The database file takes the same name as the table. Raising the version number from 3
        // makes Android call onUpgrade on the next open.
        super(context, TABLE_NAME,null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or uniqueness constraint, so each addData call adds another
        // row even for the same user.
        String query = "CREATE TABLE " + TABLE_NAME + " (" +
                KEY_ID_USER + " TEXT, " +
                KEY_USERNAME + " TEXT, " +
                KEY_PASSWORD + " TEXT, " +
                KEY_FIRST_NAME + " TEXT, " +
                KEY_LAST_NAME + " TEXT, " +
                KEY_PHOTO_URL + " TEXT, " +
                KEY_EMAIL + " TEXT, " +
                KEY_TYPE_USER_ID + " TEXT, " +
                KEY_TOKEN_APP + " TEXT, " +
                KEY_TOKEN_FCM + " TEXT )";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards the stored user, so after a version change the user has to log in
        // again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean addData(SQLiteDatabase db, UserModel userModel) {
        ContentValues values = new ContentValues();

        values.put(KEY_ID_USER, userModel.getId());
        values.put(KEY_USERNAME, userModel.getUsername());
        // The password is not kept on the device: nothing reads it back.
        values.putNull(KEY_PASSWORD);
        values.put(KEY_FIRST_NAME, userModel.getFirstName());
        values.put(KEY_LAST_NAME, userModel.getLastName());
        values.put(KEY_PHOTO_URL, userModel.getPhotoUrl());
        values.put(KEY_EMAIL, userModel.getEmail());
        values.put(KEY_TYPE_USER_ID, userModel.getTypeUserId());
        values.put(KEY_TOKEN_APP, userModel.getTokenApp());
        values.put(KEY_TOKEN_FCM, userModel.getTokenFcm());

        // insert returns -1 on failure and a positive row id on success, so the comparison turns
        // that into a boolean.
        return db.insert(TABLE_NAME, null, values) > 0;
    }

    public UserModel getData(SQLiteDatabase db) {
        // The query has no ORDER BY, so when several rows exist it does not fix which row comes
        // first.
        Cursor cursor = db.rawQuery("SELECT * FROM User", null);
        UserModel userModel = null;
        // An empty table leaves the result null, and UserModel.isLogged treats null as logged out.
        if (cursor.moveToFirst()) {
            userModel = new UserModel();
            userModel.setId(cursor.getString(cursor.getColumnIndex(KEY_ID_USER)));
            userModel.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
            // Because addData always writes null here, this sets the model's password to null.
            userModel.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
            userModel.setFirstName(cursor.getString(cursor.getColumnIndex(KEY_FIRST_NAME)));
            userModel.setLastName(cursor.getString(cursor.getColumnIndex(KEY_LAST_NAME)));
            userModel.setPhotoUrl(cursor.getString(cursor.getColumnIndex(KEY_PHOTO_URL)));
            userModel.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
            userModel.setTypeUserId(cursor.getString(cursor.getColumnIndex(KEY_TYPE_USER_ID)));
            userModel.setTokenApp(cursor.getString(cursor.getColumnIndex(KEY_TOKEN_APP)));
            userModel.setTokenFcm(cursor.getString(cursor.getColumnIndex(KEY_TOKEN_FCM)));
        }
        // The cursor is closed on both paths, whether or not a row was found.
        cursor.close();
        return userModel;
    }

    public boolean deleteData(SQLiteDatabase db) {
        // "1=1" matches every row. The result is false when the table was already empty.
        String whereClause = "1=1";
        return db.delete(TABLE_NAME, whereClause, null) > 0;
    }
}
