/*
 * Serves read-only cursors over the documents database: query passes every argument, the URI
 * included, to the DatabaseImpl singleton and ties the cursor to one fixed notification URI. A
 * notifyChange on that URI, such as LocalFileObserverService sends after each change, then makes
 * open loaders reload.
 */
package com.amazon.zico.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.zico.persistence.DatabaseImpl;

/**
 * Read-only provider of the documents database, for the list loaders. Every query reads the
 * documents table, and its cursor is told of changes notified on {@link #DOCUMENTS_CONTENT_URI}.
 */
public class DocumentsProvider extends ContentProvider {

    private static final String AUTHORITY = "com.amazon.zico.provider.DocumentsProvider";

    public static final Uri DOCUMENTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/documents");

    @Override
    public boolean onCreate() {
        // Nothing to set up: the database is looked up on each query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Cursor cursor = DatabaseImpl.getInstance().getDocumentsCursor(uri, projection, selection, selectionArgs, sortOrder);
        // Whatever URI the caller queried with, the cursor is watched on DOCUMENTS_CONTENT_URI, so
        // one notification refreshes every cursor this provider handed out.
        cursor.setNotificationUri(getContext().getContentResolver(), DOCUMENTS_CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing and return null or 0; rows change only through DatabaseImpl itself.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
