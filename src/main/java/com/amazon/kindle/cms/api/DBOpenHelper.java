/*
 * Opens the local SQLite database that stores one sync hash per source, in table sync_hashes keyed
 * by source_id with a non-null hash_state. SQLiteOpenHelper calls onCreate when the database is
 * first created, and onUpgrade is empty.
 */
package com.amazon.kindle.cms.api;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DBOpenHelper extends SQLiteOpenHelper {
    DBOpenHelper(Context ctxt) {
        super(ctxt, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_HASH_TABLE);
        } catch (SQLException ex) {
            Log.e(TAG, "unable to create db", ex);
            // Rethrown after logging so a database that cannot be created fails the open instead
            // of leaving the table missing.
            throw ex;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    private static final String TAG = "CmsApi.DBOpenHelper";
    private static final String DATABASE_NAME = "cmsapi.db";
    private static final int    DATABASE_VERSION = 1;
    private static final String CREATE_HASH_TABLE = "CREATE TABLE sync_hashes(source_id TEXT PRIMARY KEY, hash_state TEXT NOT NULL);";
}
