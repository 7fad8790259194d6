// Stand-in for the launcher's CMS content service (its content provider, authority
// com.amazon.kindle.cms.content): answers the library's consumer queries from CmsHostStore.
package com.amazon.kindle.cms.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.amazon.kindle.cms.ipc.SoftwareVersion;
import com.amazon.kindle.cms.ipc.validation.VersionValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only. Paths: /version; /{all,books,docs,periodicals,apps,videos,music,webpages,photos,ads,
 * audiobooks}[/id]; /similarities?target=id; /carousel; /favorites; /ad-banners; /ftue. Every path
 * but /version takes the client's version parameter (1.0.1.x is served, other versions get no
 * cursor), and the lists take limit and offset. Selections run as SQL over the rows.
 */
public class CmsHostProvider extends ContentProvider {
    public static final String AUTHORITY = "com.amazon.kindle.cms.content";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        String path = segments.get(0);
        if (path.equals("version")) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "version" });
            cursor.addRow(new Object[] { CmsHostStore.HOST_VERSION.toString() });
            return cursor;
        }
        if (!isClientServed(uri.getQueryParameter("version"))) {
            return null;
        }

        CmsHostStore store = CmsHostStore.getInstance();
        String limit = limitClause(uri);
        if (path.equals("similarities")) {
            String target = uri.getQueryParameter("target");
            List<Object[]> rows = (target == null) ? new ArrayList<Object[]>()
                                                   : store.similarityRows(Long.parseLong(target));
            return select(SIMILARITY_COLUMNS, rows, projection, selection, selectionArgs, sortOrder, limit);
        }
        if (path.equals("ftue")) {
            List<Object[]> rows = new ArrayList<Object[]>();
            for (String[] entry : store.ftueEntries()) {
                rows.add(entry);
            }
            return select(FTUE_COLUMNS, rows, projection, selection, selectionArgs, sortOrder, null);
        }

        List<Map<String, Object>> items;
        if (path.equals("carousel")) {
            items = store.carouselColumns();
        } else if (path.equals("favorites")) {
            items = store.favoriteColumns();
        } else if (path.equals("ad-banners")) {
            items = store.libraryColumns(LIBRARIES.get("ads"));
        } else if (LIBRARIES.containsKey(path)) {
            if (segments.size() > 1) {
                items = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> item : store.itemColumns(Long.parseLong(segments.get(1)))) {
                    if (path.equals("all") || LIBRARIES.get(path).equals(item.get("type"))) {
                        items.add(item);
                    }
                }
            } else {
                items = store.libraryColumns(LIBRARIES.get(path));
            }
        } else {
            return null;
        }

        List<Object[]> rows = new ArrayList<Object[]>();
        for (Map<String, Object> item : items) {
            Object[] row = new Object[CmsHostStore.PROVIDER_COLUMNS.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = item.get(CmsHostStore.PROVIDER_COLUMNS[i]);
            }
            rows.add(row);
        }
        return select(ITEM_COLUMNS, rows, projection, selection, selectionArgs, sortOrder, limit);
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

    private static boolean isClientServed(String version) {
        if (version == null) {
            return false;
        }
        try {
            return CLIENT_VALIDATOR.validate(new SoftwareVersion(version));
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /** "offset,limit" for SQL, or null when the uri sets no limit. */
    private static String limitClause(Uri uri) {
        String limit = uri.getQueryParameter("limit");
        if (limit == null) {
            return null;
        }
        String offset = uri.getQueryParameter("offset");
        return Integer.parseInt(offset == null ? "0" : offset) + "," + Integer.parseInt(limit);
    }

    /**
     * Runs the projection, selection, order and limit over the rows in a throwaway SQLite table
     * (typed columns "name TYPE"), keeping the rows' order by default, and returns a copy of the
     * result.
     */
    private static Cursor select(String[] typedColumns, List<Object[]> rows, String[] projection,
                                 String selection, String[] selectionArgs, String sortOrder, String limit) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            StringBuilder create = new StringBuilder("CREATE TABLE entries (");
            String[] names = new String[typedColumns.length];
            for (int i = 0; i < typedColumns.length; i++) {
                names[i] = typedColumns[i].split(" ")[0];
                create.append(i == 0 ? "" : ", ").append(typedColumns[i]);
            }
            db.execSQL(create.append(")").toString());

            for (Object[] row : rows) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < names.length; i++) {
                    Object value = row[i];
                    if (value == null) {
                        values.putNull(names[i]);
                    } else if (value instanceof Integer) {
                        values.put(names[i], (Integer) value);
                    } else if (value instanceof Long) {
                        values.put(names[i], (Long) value);
                    } else {
                        values.put(names[i], value.toString());
                    }
                }
                db.insertOrThrow("entries", null, values);
            }

            Cursor result = db.query("entries", projection, selection, selectionArgs, null, null,
                                     (sortOrder == null) ? "rowid" : sortOrder, limit);
            try {
                MatrixCursor copy = new MatrixCursor(result.getColumnNames());
                while (result.moveToNext()) {
                    Object[] values = new Object[result.getColumnCount()];
                    for (int i = 0; i < values.length; i++) {
                        switch (result.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            values[i] = result.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            values[i] = result.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values[i] = result.getBlob(i);
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            values[i] = null;
                            break;
                        default:
                            values[i] = result.getString(i);
                            break;
                        }
                    }
                    copy.addRow(values);
                }
                return copy;
            } finally {
                result.close();
            }
        } finally {
            db.close();
        }
    }

    private static final String[] ITEM_COLUMNS = {
        "key TEXT", "type TEXT", "id INTEGER", "title TEXT", "sort_title TEXT", "author TEXT", "sort_author TEXT",
        "location INTEGER", "status INTEGER", "last_access_date INTEGER", "publication_date INTEGER",
        "large_thumbnail TEXT", "small_thumbnail TEXT", "explore_thumbnail TEXT"
    };
    private static final String[] SIMILARITY_COLUMNS = { "key TEXT", "title TEXT", "image_uri TEXT", "insert_order INTEGER" };
    private static final String[] FTUE_COLUMNS = { "source TEXT", "library TEXT" };

    /** Library of each path; "all" stands for every library. */
    private static final Map<String, String> LIBRARIES = new HashMap<String, String>();
    static {
        LIBRARIES.put("all", null);
        LIBRARIES.put("books", "kindle.content.books");
        LIBRARIES.put("docs", "kindle.content.docs");
        LIBRARIES.put("periodicals", "kindle.content.periodicals");
        LIBRARIES.put("apps", "kindle.content.apps");
        LIBRARIES.put("videos", "kindle.content.videos");
        LIBRARIES.put("music", "kindle.content.music");
        LIBRARIES.put("webpages", "kindle.content.webpages");
        LIBRARIES.put("photos", "kindle.content.photos");
        LIBRARIES.put("ads", "kindle.content.ads");
        LIBRARIES.put("audiobooks", "kindle.content.audiobooks");
    }

    private static final VersionValidator CLIENT_VALIDATOR = new VersionValidator(CmsHostStore.HOST_VERSION);
    static {
        CLIENT_VALIDATOR.addSupportedVersion(new SoftwareVersion(1, 0, 1));
    }
}
