/*
 * Opens the app's SQLite database named in DBManifest and, when the file is first created, runs
 * each statement of DBManifest.CREATE_QUERIES in list order.
 */
package com.ellarex.tripexpmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    public DataBaseHelper(Context context) {
        super(context, DBManifest.DB_NAME, null, DBManifest.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String query : DBManifest.CREATE_QUERIES) {
            db.execSQL(query);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
