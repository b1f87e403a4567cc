package com.naver.kaleido;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens one workspace's encrypted database on Android. The tables come from
 * SQLiteStorage.initWorkspaceTables, so creating and upgrading do nothing here.
 */
class SQLiteHelper extends SQLiteOpenHelper {

    SQLiteHelper(Context context, String name, String password, int version) {
        super(context, name, null, version);
        SQLiteDatabase.loadLibs(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
