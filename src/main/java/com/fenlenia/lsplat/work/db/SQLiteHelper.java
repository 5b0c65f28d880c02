/*
 * Creates the app's SQLite database file bitdog.db at schema version 1 through SQLiteOpenHelper.
 * SQLiteOpenHelper calls onCreate once, when the file does not exist yet, and then hands out the
 * open database, so all five tables appear together on first use.
 */
package com.fenlenia.lsplat.work.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local tables: login records (history and saved accounts), the play cache of each
 * play mode, local photos and recordings, AI face captures and the daily mobile-data flow.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "bitdog.db";
    private static final int DB_VERSION = 1;

    /**
     * Nothing is opened here; the file is created or opened on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account is the primary key, so saving a known account again needs an update or a
        // replace; a plain insert of the same account fails.
        db.execSQL("CREATE TABLE login_record (account TEXT PRIMARY KEY, password TEXT, user_id TEXT, login_time INTEGER)");
        // No key on this table, so the same play_mode and position can sit in several rows; device
        // is kept as raw bytes.
        db.execSQL("CREATE TABLE play_cache (play_mode INTEGER, position INTEGER, device BLOB)");
        db.execSQL("CREATE TABLE device_media (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, file_name TEXT, tag INTEGER,"
                + " d_id TEXT, d_name TEXT, channel TEXT, play_mode INTEGER, player_id INTEGER, time INTEGER, curr_user TEXT)");
        db.execSQL("CREATE TABLE face_attr (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, name TEXT, age INTEGER, sex INTEGER,"
                + " eyeocc INTEGER, headwear INTEGER, similarity INTEGER, time INTEGER, capture_pic TEXT, compare_cap_pic TEXT,"
                + " compare_lib_pic TEXT)");
        db.execSQL("CREATE TABLE flow (day TEXT PRIMARY KEY, base_rx INTEGER, base_tx INTEGER, rx INTEGER, tx INTEGER, tips_size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
