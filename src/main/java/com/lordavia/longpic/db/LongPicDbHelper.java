/*
 * Opens the SQLite file LongPic.db at schema version 1. When the file is first created, it creates
 * the draft and cook tables with identical columns. getInstance hands out one shared helper.
 */
package com.lordavia.longpic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LongPicDbHelper extends SQLiteOpenHelper {

    public static LongPicDbHelper instance;

    public static synchronized LongPicDbHelper getInstance(Context context) {
        // appContext is overwritten on every call, but the helper keeps the context it was first
        // created with.
        appContext = context;
        if (instance == null) {
            instance = new LongPicDbHelper(context);
        }
        return instance;
    }

    private static Context appContext;

    private String createDraftTable = "CREATE TABLE draft(_id INTEGER PRIMARY KEY AUTOINCREMENT,_title TEXT,_time TEXT,_cover TEXT,_data TEXT)";
    private String createCookTable = "CREATE TABLE cook(_id INTEGER PRIMARY KEY AUTOINCREMENT,_title TEXT,_time TEXT,_cover TEXT,_data TEXT)";
    public LongPicDbHelper(Context context) {
        super(context, "LongPic.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createDraftTable);
        sqLiteDatabase.execSQL(createCookTable);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Because the version is fixed at 1, this method is not called yet. If the version were
     * raised, the empty body would leave the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
