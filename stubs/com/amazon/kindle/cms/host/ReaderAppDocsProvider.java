// Stand-in for the reader app's documents provider (authority com.amazon.docs.krx.docscontentprovider):
// tells where on the device the reader app keeps each of its documents.
package com.amazon.kindle.cms.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Read-only. Path /docs/{key}: one row with the column "path" when the reader app holds a file for
 * the document with that key, no row otherwise.
 */
public class ReaderAppDocsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.amazon.docs.krx.docscontentprovider";

    private static final Map<String, String> paths = new ConcurrentHashMap<String, String>();

    /** The reader app keeps the document with this key in this file. */
    public static void hold(String key, File file) {
        paths.put(key, file.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "path" });
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 2 && segments.get(0).equals("docs")) {
            String path = paths.get(segments.get(1));
            if (path != null) {
                cursor.addRow(new Object[] { path });
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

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
