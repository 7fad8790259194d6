/*
 * Keeps the app's local SQLite store of documents, pins, opened files, queued uploads and
 * serialized key/value settings, behind one process-wide instance made by initialize() and fetched
 * with getInstance(). A nested SQLiteOpenHelper builds the schema, migrates it step by step from
 * version 31 upward, and applies the default locale on every open so that indexes declared COLLATE
 * LOCALIZED sort by the current language. The sync methods compare an incoming collection with the
 * stored document_objects rows, collect inserts, updates and deletes in memory, then apply them in
 * one transaction and report through a callback or a boolean. deleteAll() starts a timed lock that
 * many write methods check, so they skip or stop early for 30 seconds afterwards.
 */
package com.amazon.clouddrive.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.kor.demo.lib.DemoManager;
import com.amazon.zico.Constants;
import com.amazon.zico.Location;
import com.amazon.zico.Utils;
import com.amazon.zico.metrics.DetMetrics;
import com.amazon.zico.pdocs.KindleDoc;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.service.DocumentsUpdaterService;
import com.amazon.zico.viewadapter.DocsListingObject;
import com.amazon.zico.viewadapter.KindleDocItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;

/** Singleton for accessing the sqlite database. */
public class Database {
    private static final Logger LOG = Utils.getLogger(Database.class);

    /** How long the database stays locked once deleteAll() starts, in milliseconds. */
    private static final long DB_LOCK_TOTAL_TIME     = 30000;
    /** Wait before deleting, in milliseconds, so running operations can notice the lock. */
    private static final long DB_LOCK_PRE_DELETE     = 100;
    /**
     * Start time of the last deleteAll(); null until the first call and never reset, because
     * dbIsLocked() only compares it with the current time.
     */
    private Date lockedDate = null;

    /**
     * Used to build the open helper, to create a DemoManager during KindleDoc sync, and to reach
     * the content resolver for change notifications.
     */
    private Context mContext;

    /**
     * File name handed to SQLiteOpenHelper; public, so code outside the class can name the same
     * file.
     */
    public static final String DATABASE_NAME = "cloud_drive.db";

    /**
     * Names of the six live tables; each is created in onCreate(), dropped by dropAll() and
     * emptied by deleteAll().
     */
    private static final String PINNED_OBJECTS_TABLE = "pinned_objects";
    private static final String FILES_TO_PIN = "files_to_pin";
    private static final String OPENED_FILES_TABLE = "opened_files";
    private static final String FILES_TO_UPLOAD = "files_to_upload";
    private static final String DOCUMENT_OBJECTS = "document_objects";
    private static final String SERIALIZED_VALUES = "serialized_values";

    /**
     * Tables of older schema versions, referenced only so onUpgrade() can drop them.
     */
    private static final String DEPRECATED_CLOUD_DRIVE_OBJECTS_TABLE = "cloud_drive_objects";
    private static final String DEPRECATED_DOCUMENTS_SYNC_STATUS = "document_sync_status";

    /**
     * Shared instance; set by initialize(), cleared by uninintialize(), and read under the class
     * lock by getInstance().
     */
    private static Database sInstance = null;
    /**
     * Every query and write obtains its SQLiteDatabase from this helper on each call rather than
     * keeping a handle in a field.
     */
    private final DatabaseOpenHelper mOpenHelper;

    /**
     * Owns schema creation, versioned migration, wipe-and-rebuild, and the collation locale
     * applied to the database file.
     */
    private static class DatabaseOpenHelper extends SQLiteOpenHelper {
        // NOTE: Carefully update onUpgrade() when bumping database versions to make sure user data is not lost.
        private static final int DATABASE_VERSION = 44;
        /**
         * Locale last applied to an opened database; null until the first open.
         */
        private Locale currentLocale = null;

        /** Maintain the constructors for opening the database. */
        public DatabaseOpenHelper(final Context context) {
            // Passing DATABASE_VERSION makes SQLiteOpenHelper call onCreate, onUpgrade or
            // onDowngrade when the version stored in the file differs.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Obtain the locale information for the tables, which we already have reset when locale is changed so that no inconsistency is caused.
         * @return Locale of the Table.
         */
        private Locale getCurrentLocale() {
            // Returns the stored field only; it does not ask the database, so it reflects the last
            // open or explicit update.
            return currentLocale;
        }

        /**Set the database locale, so that when sorting is carried up, depending on which language it is set to, the sorting would also be done accordingly.
         *
         * @param db  Db object.
         */
        private void setDbLocale(SQLiteDatabase db) {
            // Reads the JVM default locale at call time, so a changed system language takes effect
            // at the next open or the next updateCurrentDbLocale().
            currentLocale = Locale.getDefault();
            db.setLocale(currentLocale);
        }

        /**Set the database locale, so that when sorting is carried up, depending on which language it is set to, the sorting would also be done accordingly.
         */
        private void setDbLocale() {
            // getWritableDatabase() may open the file first, which runs onOpen() and applies the
            // locale once before this call applies it again.
            setDbLocale(getWritableDatabase());
        }

        /**
         * @see android.database.sqlite.SQLiteOpenHelper#onOpen(android.database.sqlite.SQLiteDatabase)
         *
         * @param db The database.
         */
        @Override
        public void onOpen(final SQLiteDatabase db) {
            // Runs on every open, so the indexes declared COLLATE LOCALIZED compare text under the
            // current default locale.
            setDbLocale(db);
        }

        /**
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
         *
         * @param db The database.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Each table is keyed on one text column, so the replaceOrThrow() calls elsewhere
            // overwrite the row with the same key instead of adding a second one.
            db.execSQL("create table " + PINNED_OBJECTS_TABLE + " (object_id text,cloud_path text,local_path text,"
                       + "pinned_date integer," + "primary key (object_id))");

            db.execSQL("create table " + OPENED_FILES_TABLE + " (object_id text," + "local_path text,"
                       + "service_version integer," + "local_modified integer,"
                       + "primary key (object_id))");
            // Supports the lookups and updates of opened files by local_path rather than by object
            // id.
            db.execSQL("create index opened_files_idx on " + OPENED_FILES_TABLE + "(local_path)");

            db.execSQL("create table " + FILES_TO_UPLOAD + " (path text," + "object_id text,"
                       + "primary key (path))");

            // One table holds cloud items, KindleDoc rows and local files, told apart by the type
            // column the queries below filter on, such as 'file', 'folder' and 'pdoc'. Time
            // columns hold epoch milliseconds from Date.getTime().
            db.execSQL("create table " + DOCUMENT_OBJECTS + " (_id text," + "type text,"
                       + "name text," + "sortable_name text,"
                       + "object_id text," + "parent_object_id text,"
                       + "extension text," + "mime_type text," + "cloud_path text," + "local_path text,"
                       + "download_state text," + "last_touched integer," + "last_touched_action text,"
                       + "pending_last_touched integer,"
                       + "last_modified integer," + "is_new integer," + "author text,"
                       + "read_progress integer," + "error integer," + "error_message integer,"
                       + "error_title integer," + "location text," + "folder_sort_key integer,"
                       + "not_new_override integer," + "asin text," + "size integer,"
                       + "primary key (_id))");
            // The _intl indexes put sortable_name under LOCALIZED collation and append object_id
            // so rows with equal names still have a fixed order; onUpgrade's version-40 step
            // creates the same three.
            db.execSQL("create index i_doc_type on " + DOCUMENT_OBJECTS + " (type)");
            db.execSQL("create index i_doc_sortable_name_intl on " + DOCUMENT_OBJECTS
                       + " (sortable_name COLLATE LOCALIZED, object_id)");
            db.execSQL("create index i_doc_object_id on " + DOCUMENT_OBJECTS + " (object_id)");
            db.execSQL("create index i_doc_parent_object_id on " + DOCUMENT_OBJECTS
                       + " (parent_object_id)");
            db.execSQL("create index i_doc_extension_intl on " + DOCUMENT_OBJECTS
                       + " (extension, sortable_name COLLATE LOCALIZED, object_id)");
            db.execSQL("create index i_doc_last_touched on " + DOCUMENT_OBJECTS + " (last_touched)");
            db.execSQL("create index i_doc_last_modified on " + DOCUMENT_OBJECTS + " (last_modified)");
            db.execSQL("create index i_doc_location on " + DOCUMENT_OBJECTS + " (location)");
            db.execSQL("create index i_doc_folder_sort_intl on " + DOCUMENT_OBJECTS
                       + " (folder_sort_key, sortable_name COLLATE LOCALIZED, object_id)");
            // Lets reconcilePendingTouches() find rows whose pending_last_touched is nonzero.
            db.execSQL("create index i_doc_pending_touch on " + DOCUMENT_OBJECTS + " (pending_last_touched)");

            // Both helpers drop before they create, so when onUpgrade calls them on an existing
            // database their old rows are discarded.
            recreateFilesToPin(db);
            recreateSerializedValues(db);
        }

        /**
         * Drops and rebuilds the pin queue: one row per object_id with its request time and a
         * state string.
         */
        private void recreateFilesToPin(SQLiteDatabase db) {
            db.execSQL("drop table if exists " + FILES_TO_PIN);
            db.execSQL("create table " + FILES_TO_PIN + " (object_id text,"
                       + "request_date integer, state text, "
                       + "primary key (object_id))");
        }

        /**
         * Drops and rebuilds the key/value store, whose values are Java-serialized blobs written
         * by putValue().
         */
        private void recreateSerializedValues(SQLiteDatabase db) {
            db.execSQL("drop table if exists " + SERIALIZED_VALUES);
            db.execSQL("create table " + SERIALIZED_VALUES + " (key text," + "value blob, "
                       + "primary key (key))");
        }

        /**
         * Migrates in place by running every step whose threshold exceeds oldVersion, in ascending
         * order. Example: oldVersion 38 runs the steps guarded by 39, 40, 43 and 44 only; with no
         * step for 41 or 42, a version-41 database gets just the asin and size columns.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Example: oldVersion 30 drops and rebuilds every live table, so all stored rows are
            // lost.
            if (oldVersion < 31) {
                // Too old to migrate: drop everything and start over.
                dropAll(db);
                recreate(db);
            } else {
                // Apply every migration step newer than oldVersion, in order.

                if (oldVersion < 33) {
                    // Rebuilding loses any pin requests queued under the older layout.
                    recreateFilesToPin(db);
                }

                if (oldVersion < 35) {
                    // Recreating the value store discards any values saved by older versions.
                    recreateSerializedValues(db);
                    db.execSQL("drop table if exists " + DEPRECATED_DOCUMENTS_SYNC_STATUS);
                }
                if (oldVersion < 36) {
                    db.execSQL("drop table if exists " + DEPRECATED_CLOUD_DRIVE_OBJECTS_TABLE);
                }

                if (oldVersion < 37) {
                    // Columns added by ALTER TABLE start as NULL in the rows that already exist.
                    db.execSQL("alter table " + DOCUMENT_OBJECTS + " add column not_new_override integer");
                }

                if (oldVersion < 38) {
                    // getWritableDatabase() cannot be called recursively while onUpgrade runs, so
                    // the static putValue is given the upgrade's own handle.
                    putValue(db, "ftue_dismissed", Boolean.valueOf(true));
                }

                if (oldVersion < 39) {
                    db.execSQL("alter table " + DOCUMENT_OBJECTS
                               + " add column pending_last_touched integer");
                }

                if (oldVersion < 40) {
                    // Creates the LOCALIZED-collation replacements before dropping the older
                    // indexes on the same columns.
                    db.execSQL("create index i_doc_sortable_name_intl on " + DOCUMENT_OBJECTS
                               + " (sortable_name COLLATE LOCALIZED, object_id)");
                    db.execSQL("create index i_doc_folder_sort_intl on " + DOCUMENT_OBJECTS
                               + " (folder_sort_key, sortable_name COLLATE LOCALIZED, object_id)");
                    db.execSQL("create index i_doc_extension_intl on " + DOCUMENT_OBJECTS
                               + " (extension, sortable_name COLLATE LOCALIZED, object_id)");
                    db.execSQL("drop index if exists i_doc_sortable_name");
                    db.execSQL("drop index if exists i_doc_folder_sort_key");
                    db.execSQL("drop index if exists i_doc_extension");
                }
                if (oldVersion < 43) {
                    db.execSQL("alter table " + DOCUMENT_OBJECTS + " add column asin text");
                }
                if (oldVersion < 44) {
                    db.execSQL("alter table " + DOCUMENT_OBJECTS + " add column size integer");
                }
            }
        }

        /**
         * A database whose stored version is newer than DATABASE_VERSION is wiped and rebuilt
         * rather than migrated, so every stored row is lost.
         */
        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            dropAll(db);
            recreate(db);
        }

        /**
         * Drops only the six live tables; the deprecated ones are removed solely by the onUpgrade
         * steps.
         */
        private void dropAll(SQLiteDatabase db) {
            db.execSQL("drop table if exists " + PINNED_OBJECTS_TABLE);
            db.execSQL("drop table if exists " + OPENED_FILES_TABLE);
            db.execSQL("drop table if exists " + FILES_TO_PIN);
            db.execSQL("drop table if exists " + FILES_TO_UPLOAD);
            db.execSQL("drop table if exists " + DOCUMENT_OBJECTS);
            db.execSQL("drop table if exists " + SERIALIZED_VALUES);
        }

        /**
         * Rebuilding reuses onCreate(), so a wipe and a fresh install end with the same schema.
         */
        private void recreate(SQLiteDatabase db) {
            onCreate(db);
        }

        /**
         * Backs recreateAll(): opens the writable database, then wipes and rebuilds it outside any
         * upgrade.
         */
        public void recreate() {
            final SQLiteDatabase db = getWritableDatabase();
            dropAll(db);
            recreate(db);
        }
    }

    /**
     * Private so that instances come only from initialize().
     */
    private Database(final Context context) {
        mContext = context;
        mOpenHelper = new DatabaseOpenHelper(mContext);
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls keep the first
     * Context and ignore the new one.
     */
    public static synchronized void initialize(final Context context) {
        if (sInstance == null) {
            sInstance = new Database(context);
        }
    }

    /**
     * Requires a prior initialize(). Closes the helper and clears the instance, after which
     * getInstance() throws until initialize() runs again.
     */
    public static void uninintialize() {
        sInstance.mOpenHelper.close();
        sInstance = null;
    }

    /**
     * Fails fast with IllegalStateException instead of handing out null before initialize().
     */
    public static synchronized Database getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Database not initialized");
        }
        return sInstance;
    }

    /**
     * Reports the locale applied at the last open or update; it can lag behind Locale.getDefault()
     * until updateCurrentDbLocale() runs.
     */
    public Locale getCurrentDbLocale() {
        return mOpenHelper.getCurrentLocale();
    }

    /**
     * Reapplies the current default locale to the writable database so localized indexes and sorts
     * follow a language change.
     */
    public void updateCurrentDbLocale() {
        mOpenHelper.setDbLocale();
    }

    /**
     * Check if the database was locked for deletion of contents during which no data can be retrieved.
     * @return true if the database is blocked and false if not.
     */
    private boolean dbIsLocked(){
        // The lock has no explicit release: it holds from the start of deleteAll() until
        // DB_LOCK_TOTAL_TIME later. With lockedDate at 0 ms, a check at 29999 ms reports locked
        // and one at 30000 ms does not, because after() is false for equal times.
        boolean locked = false;
        if(lockedDate != null){
            Date now = new Date();
            Date lockEnd = new Date(lockedDate.getTime() + DB_LOCK_TOTAL_TIME);
            if(lockEnd.after(now)){
                LOG.warn("Database was locked for deletion. Causing operation to quit.");
                locked = true;
            }
        }
        return locked;
    }

    /**
     * Lock the database and delete the contents of all tables.
     */
    public void deleteAll() {
        // Setting the time first and then sleeping DB_LOCK_PRE_DELETE gives loops that poll
        // dbIsLocked() a chance to stop before the rows vanish.
        lockedDate = new Date();
        try {
            Thread.sleep(DB_LOCK_PRE_DELETE);
        } catch (InterruptedException e) {
            LOG.warn("DB lock wait interrupted. Proceeding with deletion.");
        }
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // All six tables are emptied in one transaction, so a failure part way leaves every table
        // as it was. The schema stays in place, unlike recreateAll().
        db.beginTransaction();
        try {
            db.execSQL("delete from " + PINNED_OBJECTS_TABLE);
            db.execSQL("delete from " + OPENED_FILES_TABLE);
            db.execSQL("delete from " + FILES_TO_PIN);
            db.execSQL("delete from " + FILES_TO_UPLOAD);
            db.execSQL("delete from " + DOCUMENT_OBJECTS);
            db.execSQL("delete from " + SERIALIZED_VALUES);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Return the object ids of all of the pinned objects, most recently pinned first.
     * @return
     */
    public List<String> getPinnedObjectsIds() {
        final String[] columns = new String[] { "object_id", "local_path", "pinned_date" };
        // An empty selection with no arguments adds no WHERE clause, so every pinned row is
        // returned.
        final String whereClause = "";
        final String[] whereArgs = new String[] {};
        final String orderBy = "pinned_date desc";

        Cursor pinnedItemCursor = null;
        try {
            pinnedItemCursor = mOpenHelper.getReadableDatabase().query(PINNED_OBJECTS_TABLE, columns, whereClause,
                                                                       whereArgs, null, null, orderBy, null);
            // Returns the shared immutable empty list when nothing is pinned; otherwise a new
            // ArrayList the caller may change.
            if (pinnedItemCursor.getCount() == 0) {
                return Collections.emptyList();
            }

            final List<String> result = new ArrayList<String>();
            for (pinnedItemCursor.moveToFirst(); !pinnedItemCursor.isAfterLast(); pinnedItemCursor.moveToNext()) {
                final String objectId = pinnedItemCursor.getString(0);
                result.add(objectId);
            }
            return result;
        } finally {
            if (pinnedItemCursor != null) {
                pinnedItemCursor.close();
            }
        }
    }

    /**To put the cloud drive object as pinned in the database.
     *
     * @param cloudDriveObject Object to be marked as pinned.
     * @param localPath path of the pinned file.
     */
    public void putPinnedCloudDriveObject(final CloudDriveObject cloudDriveObject, final String localPath) {
        // pinned_date is stamped with the current time, which sets the newest-first order of
        // getPinnedObjectsIds().
        final ContentValues pinnedRowValues = new ContentValues();
        pinnedRowValues.put("object_id", cloudDriveObject.getObjectId());
        pinnedRowValues.put("cloud_path", cloudDriveObject.getPath());
        pinnedRowValues.put("local_path", localPath);
        pinnedRowValues.put("pinned_date", new Date().getTime());

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Replacing by object_id means pinning again refreshes the paths and pinned_date instead
        // of adding a row; replaceOrThrow() throws SQLException on failure.
        db.replaceOrThrow(PINNED_OBJECTS_TABLE, null, pinnedRowValues);

        // Also points the matching document row at the local copy; that step reads the stored
        // row's location, so the document must already exist.
        setDocumentsLocalPath(cloudDriveObject.getObjectId(), localPath, new Date());
    }

    /**
     * Get the local path stored for the pinned object.
     * @param objectId object whose local path is to be retrieved.
     * @return local path string.
     */
    public String getPinnedPath(final String objectId) {
        final String[] columns = new String[] { "local_path" };
        final String whereClause = "object_id = ?";
        final String[] whereArgs = new String[] { objectId };

        Cursor pinnedItemCursor = null;
        try {
            pinnedItemCursor = mOpenHelper.getReadableDatabase().query(PINNED_OBJECTS_TABLE, columns, whereClause,
                                                                       whereArgs, null, null, null);
            // Null means the object is not pinned.
            if (pinnedItemCursor.getCount() == 0) {
                return null;
            }

            pinnedItemCursor.moveToFirst();
            final String localPath = pinnedItemCursor.getString(0);
            return localPath;
        } finally {
            if (pinnedItemCursor != null) {
                pinnedItemCursor.close();
            }
        }
    }

    /**
     * Remove the pin for the object.
     * @param objectId
     */
    public void removePin(final String objectId) {
        // Removes only the pin record; the document row's local_path and location are left as they
        // were.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        db.delete(PINNED_OBJECTS_TABLE, "object_id = ?", new String[] { objectId });
    }

    /**
     * Remove the opened file entry for the object.
     * @param objectId Document whose opened file entry needs to be removed.
     */
    public void removeOpenedFilePath(final String objectId) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Deleting an id that has no entry affects no rows and raises no error.
        db.delete(OPENED_FILES_TABLE, "object_id = ?", new String[] { objectId });
    }

    /**
     * Records an opened local copy with its service version and the file's current modification
     * time, replacing any earlier entry for the object id; a null or missing file is logged and
     * ignored.
     */
    public void putOpenedFilePath(final String objectId, final File openedFile, final long serviceVersion) {
        if (openedFile == null || !openedFile.exists()) {
            LOG.warn("Opened file is null or does not exist");
            return;
        }
        // Stored as epoch milliseconds and returned as a Date by getOpenedFileLastUpdate().
        final long modifiedTime = openedFile.lastModified();

        final ContentValues openedFileValues = new ContentValues();
        openedFileValues.put("object_id", objectId);
        openedFileValues.put("local_path", openedFile.getAbsolutePath());
        openedFileValues.put("service_version", serviceVersion);
        openedFileValues.put("local_modified", modifiedTime);

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.replaceOrThrow(OPENED_FILES_TABLE, null, openedFileValues);
    }

    /**
     * Looks up by local_path, helped by opened_files_idx; null when the path is not recorded, and
     * the first matching row wins if several object ids share the path.
     */
    public Date getOpenedFileLastUpdate(final String path) {
        final String[] columns = new String[] { "local_modified" };
        final String whereClause = "local_path = ?";
        final String[] whereArgs = new String[] { path };

        Cursor openedFileCursor = null;
        try {
            openedFileCursor = mOpenHelper.getReadableDatabase().query(OPENED_FILES_TABLE, columns, whereClause,
                                                                       whereArgs, null, null, null);
            if (openedFileCursor.getCount() == 0) {
                return null;
            }

            openedFileCursor.moveToFirst();
            final long lastUpdateTime = openedFileCursor.getLong(0);
            return new Date(lastUpdateTime);
        } finally {
            if (openedFileCursor != null) {
                openedFileCursor.close();
            }
        }
    }

    /**
     * Returns a boxed Long so a missing entry is null and cannot be mistaken for version 0.
     */
    public Long getOpenedFileServiceVersion(final String objectId) {
        final String[] columns = new String[] { "service_version" };
        final String whereClause = "object_id = ?";
        final String[] whereArgs = new String[] { objectId };

        Cursor openedFileCursor = null;
        try {
            openedFileCursor = mOpenHelper.getReadableDatabase().query(OPENED_FILES_TABLE, columns, whereClause,
                                                                       whereArgs, null, null, null);
            if (openedFileCursor.getCount() == 0) {
                return null;
            }

            openedFileCursor.moveToFirst();
            final long serviceVersion = openedFileCursor.getLong(0);
            return serviceVersion;
        } finally {
            if (openedFileCursor != null) {
                openedFileCursor.close();
            }
        }
    }

    /**
     * Maps object id to local path for every opened file; the empty case returns the shared
     * immutable empty map.
     */
    public Map<String, String> getOpenedFilePaths() {
        final String[] columns = new String[] { "object_id", "local_path" };
        final String whereClause = "";
        final String[] whereArgs = new String[] {};

        Cursor openedFileCursor = null;
        try {
            openedFileCursor = mOpenHelper.getReadableDatabase().query(OPENED_FILES_TABLE, columns, whereClause,
                                                                       whereArgs, null, null, null);
            if (openedFileCursor.getCount() == 0) {
                return Collections.emptyMap();
            }

            final Map<String, String> paths = new HashMap<String, String>();
            final int objIdCol = openedFileCursor.getColumnIndex("object_id");
            final int pathCol = openedFileCursor.getColumnIndex("local_path");

            for (openedFileCursor.moveToFirst(); !openedFileCursor.isAfterLast(); openedFileCursor.moveToNext()) {
                final String objectId = openedFileCursor.getString(objIdCol);
                final String path = openedFileCursor.getString(pathCol);
                paths.put(objectId, path);
            }
            return paths;
        } finally {
            if (openedFileCursor != null) {
                openedFileCursor.close();
            }
        }
    }

    /**
     * Updates the local_modified field for an existing opened_file table entry.
     * 
     * @param path
     * @param modified
     */
    public void updateOpenedFileUpdated(final String path, final Date modified) {
        final ContentValues content = new ContentValues();
        // Matches on local_path, so every entry recorded with that path gets the new time; a path
        // not yet recorded changes nothing.
        content.put("local_modified", modified.getTime());

        mOpenHelper.getWritableDatabase().update(OPENED_FILES_TABLE, content, "local_path = ?",
                                                 new String[] { path });
    }

    /** Updates the service version field for an existing opened_file table entry.
     *
     * @param objectId Id of the opened file.
     * @param updateVersion new service version.
     */
    public void updateOpenedFileVersion(final String objectId, final long updateVersion) {
        final ContentValues content = new ContentValues();
        // The long is passed as a string; the integer affinity of service_version makes SQLite
        // store it as an integer again.
        content.put("service_version", String.valueOf(updateVersion));

        mOpenHelper.getWritableDatabase().update(OPENED_FILES_TABLE, content, "object_id = ?",
                                                 new String[] { objectId });
    }

    /**
     * Queues or re-queues a pin request; replacing by object_id overwrites the request time and
     * state of an existing entry.
     */
    public void putFileToPin(final String objectId, final Date requestDate, final String state) {
        final ContentValues filePinValues = new ContentValues();
        filePinValues.put("object_id", objectId);
        filePinValues.put("request_date", requestDate.getTime());
        filePinValues.put("state", state);

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.replaceOrThrow(FILES_TO_PIN, null, filePinValues);
    }

    public void removeFileToPin(final String objectId) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete(FILES_TO_PIN, "object_id = ?", new String[] { objectId });
    }

    /**
     * Returns the object ids in the given state, oldest request first; the Vector is new even when
     * empty, so the caller may add to it.
     */
    public Vector<String> getFilesToPin(final String state) {
        Cursor filePinCursor = null;
        try {
            final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            filePinCursor = db.query(FILES_TO_PIN, new String[] { "object_id" }, "state = ?", new String[] { state },
                                     null, null, "request_date asc", null);
            final Vector<String> result = new Vector<String>();
            if (filePinCursor.getCount() == 0) {
                return result;
            }

            final int objectIdCol = filePinCursor.getColumnIndex("object_id");

            for (filePinCursor.moveToFirst(); !filePinCursor.isAfterLast(); filePinCursor.moveToNext()) {
                final String objectId = filePinCursor.getString(objectIdCol);
                result.add(objectId);
            }
            return result;
        } finally {
            if (filePinCursor != null) {
                filePinCursor.close();
            }
        }
    }

    /**
     * Changes only the state, keeping request_date and so the entry's place in the queue.
     */
    public void updateFileToPinState(final String objectId, final String state) {
        final ContentValues content = new ContentValues();
        content.put("state", state);
        mOpenHelper.getWritableDatabase().update(FILES_TO_PIN, content, "object_id = ?", new String[] { objectId });
    }

    /**
     * Keyed by path: a second call for the same path replaces its object id.
     */
    public void putFileToUpload(final String path, final String objectId) {
        final ContentValues fileUploadValues = new ContentValues();
        fileUploadValues.put("path", path);
        fileUploadValues.put("object_id", objectId);

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.replaceOrThrow(FILES_TO_UPLOAD, null, fileUploadValues);
    }

    public void removeFileToUpload(final String path) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete(FILES_TO_UPLOAD, "path = ?", new String[] { path });
    }

    /**
     * Every queued upload as path to object id; the LinkedHashMap keeps the cursor's row order,
     * which no ORDER BY fixes.
     */
    public Map<String, String> getFilesToUpload() {
        Cursor fileUploadCursor = null;
        try {
            fileUploadCursor = mOpenHelper.getReadableDatabase().query(FILES_TO_UPLOAD,
                                                                       new String[] { "path", "object_id" }, "", new String[] {}, null,
                                                                       null, null);
            if (fileUploadCursor.getCount() == 0) {
                return Collections.emptyMap();
            }

            final Map<String, String> paths = new LinkedHashMap<String, String>();
            final int pathCol = fileUploadCursor.getColumnIndex("path");
            final int objIdCol = fileUploadCursor.getColumnIndex("object_id");

            for (fileUploadCursor.moveToFirst(); !fileUploadCursor.isAfterLast(); fileUploadCursor.moveToNext()) {
                final String path = fileUploadCursor.getString(pathCol);
                final String objectId = fileUploadCursor.getString(objIdCol);
                paths.put(path, objectId);
            }
            return paths;
        } finally {
            if (fileUploadCursor != null) {
                fileUploadCursor.close();
            }
        }
    }

    /** Build the updated document row from the CloudDriveObject and database cursor.
     *
     * @param cloudDriveObject File whose row is being accessed.
     * @param cursor database cursor of the file.
     * @return
     */
    private DocumentsRow createUpdatedDocumentsRow(final CloudDriveObject cloudDriveObject, final Cursor cursor) {
        // The row is modified in place. Callers compare the result against a separate
        // DocumentsRow read from the same cursor position.
        final DocumentsRow newRow = new DocumentsRow(cursor);
        // Starts from the stored row and overwrites only the fields supplied by the cloud object,
        // so every field not assigned here keeps the value read from the cursor.
        newRow.parentObjectId = cloudDriveObject.getParentObjectId();
        newRow.name = cloudDriveObject.getName();
        newRow.sortableName = DocumentsRow.createSortableTitle(cloudDriveObject.getSortKeyName());
        newRow.cloudPath = cloudDriveObject.getPath();

        // Only CloudDriveFile objects carry extension, MIME type, size and ASIN; for other objects
        // those fields stay as stored.
        if (cloudDriveObject instanceof CloudDriveFile) {
            final CloudDriveFile cloudDriveFile = (CloudDriveFile) cloudDriveObject;
            newRow.extension = cloudDriveFile.getExtension();
            newRow.mimeType = cloudDriveFile.getMimeType();
            newRow.size = cloudDriveFile.getSize();
            newRow.asin = cloudDriveFile.getAsin();
        }

        // A null update date leaves both times untouched. Example: stored lastTouched 1000 and a
        // cloud update at 5000 give lastModified 5000 and lastTouched 5000; a stored lastTouched
        // of 9000 stays 9000.
        final Date cloudDriveObjectLastUpdateDate = cloudDriveObject.getLastUpdatedDate();
        if (cloudDriveObjectLastUpdateDate != null) {
            newRow.lastModified = cloudDriveObjectLastUpdateDate.getTime();
            // Keep last touched no older than last modified.
            if (newRow.lastTouched < cloudDriveObjectLastUpdateDate.getTime()) {
                newRow.lastTouched = cloudDriveObjectLastUpdateDate.getTime();
            }
        }

        return newRow;
    }

    /**
     * Get all cloud drive folders.
     * @return the list of cloud drive folders, or null if the database got locked
     */
    public List<DocumentsRow> getCloudDriveFolders() {
        // Returns an empty list when there are no folders, and null only when the deleteAll() lock
        // starts during the scan; any other exception is logged and the rows read so far are
        // returned.
        List<DocumentsRow> list = new ArrayList<DocumentsRow>();
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor documentCursor = null;
        try {
            documentCursor = db.query(DOCUMENT_OBJECTS, DocumentsRow.COLUMNS, "type = ? ",
                                      new String[] { "folder" }, null, null, null, null);
            if (documentCursor.getCount() == 0) {
                return list;
            }
            for (documentCursor.moveToFirst(); !documentCursor.isAfterLast(); documentCursor.moveToNext()) {
                // Checked per row so a long scan stops as soon as deleteAll() begins.
                if(dbIsLocked()) {
                    return null;
                }
                final DocumentsRow originalRow = new DocumentsRow(documentCursor);
                list.add(originalRow);
            }
        } catch (Exception e) {
            LOG.error("Error while fetching cloud drive folders from db");
        } finally {
            if (documentCursor != null) {
                documentCursor.close();
            }
        }
        return list;
    }

    /** Check and put the values and state of updated document only into the document metadata.
     *
     * @param kindleItem Kindle file whose row is having some of the metadata changed.
     * @param cursor    database cursor to the particular row.
     * @return DocumentsRow object for particular kindle document.
     */
    private DocumentsRow createUpdatedDocumentsRow(final KindleDoc kindleItem, final Cursor cursor) {
        // Unlike the cloud variant, a newer KindleDoc touch time goes to pendingLastTouched, not
        // lastTouched, until reconcilePendingTouches() moves it over. Example: stored lastTouched
        // 5000 and an item touch at 8000 set pendingLastTouched 8000; a touch at 3000 leaves it as
        // read.
        final DocumentsRow newRow = new DocumentsRow(cursor);
        newRow.name = kindleItem.getTitle();
        newRow.sortableName = DocumentsRow.createSortableTitle(kindleItem.getSortableTitle());
        newRow.extension = kindleItem.getExtension();
        newRow.mimeType = kindleItem.getMimeType();
        final long kindleLastTouchedDate = kindleItem.getLastTouched();
        if (newRow.lastTouched < kindleLastTouchedDate) {
            newRow.pendingLastTouched = kindleLastTouchedDate;
        }
        newRow.location = kindleItem.getLocation();
        newRow.author = kindleItem.getAuthor();
        newRow.error = kindleItem.getError();
        newRow.readProgress = kindleItem.getReadProgress();
        newRow.isNew = kindleItem.isNew();
        newRow.downloadState = kindleItem.getDownloadState();
        newRow.asin = kindleItem.getAsin();

        // A row that is no longer new drops notNewOverride, while a still-new item keeps whatever
        // override is stored.
        if (!kindleItem.isNew()) {
            newRow.notNewOverride = false;
        }
        return newRow;
    }

    /** Modifies the document parent ID to the given parent ID.
     *
     * @param objectId
     * @param parentObjectId
     */
    public void setParentIdForDocument(final String objectId, final String parentObjectId) {
        // Does nothing while the deleteAll() lock is active; otherwise every row with the object
        // id gets the new parent.
        if(!dbIsLocked()) {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            final ContentValues contentValues = new ContentValues();
            contentValues.put("parent_object_id", parentObjectId);
            db.update(DOCUMENT_OBJECTS, contentValues, "object_id = ?", new String[] { objectId });
        }
    }

    /** Add the object in the cloud drive into the database.
     *
     * @param cloudDriveObject to be added to the database.
     */
    public void addCloudDriveObject(final CloudDriveObject cloudDriveObject) {
        // Adds one row without the comparison done by putCloudDriveDocObjects(); nothing happens
        // while the deleteAll() lock is active.
        if (!dbIsLocked()) {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.insert(DOCUMENT_OBJECTS, null, new DocumentsRow(cloudDriveObject).createContentValues());
                LOG.debug("One cloud drive folder inserted");
                db.setTransactionSuccessful();

                DetMetrics.incrementMetricCount("NewCloudDriveDocs");
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Put list of files from cloud drive into the database based on the changes.
     *
     * @param cloudDriveObjects the file items to be added into the database
     * @param callback to be notified of the status update of the files.
     * @param kindleDocs the files residing in the kindle drive.
     * @return true if there is any update in the file listing in the cloud drive w.r.t. the database listing.
     *
     */
    public boolean putCloudDriveDocObjects(final Collection<CloudDriveObject> cloudDriveObjects,
                                           final DocumentsUpdaterService.DbUpdateCallback callback, final List<KindleDoc> kindleDocs) {
        // Becomes true once any insert succeeds, any delete removes a row, or an update lands on a
        // row renamed in the cloud; other metadata updates alone leave it false.
        boolean listingIsChanged = false;

        if (dbIsLocked()) {
            return listingIsChanged;
        }
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final Set<DocumentsRow> markedForUpdate = new HashSet<DocumentsRow>();
        final Set<String> markedForDelete = new HashSet<String>();
        final HashMap<String, CloudDriveObject> markedForInsert = new HashMap<String, CloudDriveObject>();

        // in addition to updating any modified row metadata, flag any rows that have been renamed in the cloud.
        // renaming needs to be treated as a change that may impact sort order.
        final Set<String> renamedInCloud = new HashSet<String>();

        //Duplicate check Start make a list of asins to maintain unique Cloud Drive docs in the database
        //Inserting only new CD files which are not already synced and present in db
        final List<String> listOfAsins = new ArrayList<String>();
        // ASINs of the KindleDoc items, skipping null and empty ones, so a cloud file with no ASIN
        // is never treated as a duplicate.
        for (KindleDoc kindleDoc : kindleDocs) {
            if ((kindleDoc.getAsin() != null) && !kindleDoc.getAsin().equals("")) {
                listOfAsins.add(kindleDoc.getAsin());
            }
        }

        Cursor documentCursor = null;
        try {
            for (CloudDriveObject cloudDriveObject : cloudDriveObjects) {
                // markedForInsert starts as the whole incoming set keyed by object id, and the
                // cursor pass below moves matches out of it, leaving only new objects. A cloud
                // file sharing an ASIN with a KindleDoc is left out, so a stored row for it falls
                // to the delete path.
                if (Constants.FileType.CLOUD_FILE.equals(cloudDriveObject.getFileType())) {
                    final CloudDriveFile cloudDriveFile = (CloudDriveFile)cloudDriveObject;
                    if (!listOfAsins.contains(cloudDriveFile.getAsin())) {
                        markedForInsert.put(cloudDriveObject.getObjectId(), cloudDriveObject);
                    } else {
                        LOG.warn("Duplicate document found Clouddrive ID : " + cloudDriveFile.getObjectId() + " with ASIN : "
                                 + cloudDriveFile.getAsin() + ". Already present Kindle Doc with given ASIN.");
                    }
                    //The cloud drive objects holds cloud files and folders
                } else {
                    markedForInsert.put(cloudDriveObject.getObjectId(), cloudDriveObject);
                }
            }

            //Duplicate check end
            documentCursor = db.query(DOCUMENT_OBJECTS, DocumentsRow.COLUMNS,
                                      "type = ? or type = ?", new String[] { "file", "folder" }, null, null, null, null);
            if (documentCursor.getCount() == 0) {
                // Do nothing.
            } else {
                for (documentCursor.moveToFirst(); !documentCursor.isAfterLast(); documentCursor.moveToNext()) {
                    if(dbIsLocked()){
                        return listingIsChanged;
                    }
                    final String objectId = documentCursor.getString(documentCursor.getColumnIndex("object_id"));
                    if (markedForInsert.containsKey(objectId)) {
                        final CloudDriveObject cloudDriveObject = markedForInsert.get(objectId);
                        markedForInsert.remove(objectId);
                        final DocumentsRow originalRow = new DocumentsRow(documentCursor);
                        final DocumentsRow newRow = createUpdatedDocumentsRow(cloudDriveObject, documentCursor);
                        // Only rows that differ after the cloud fields are applied are queued for
                        // update.
                        if (!originalRow.equals(newRow)) {
                            markedForUpdate.add(newRow);

                            if (!originalRow.name.equals(newRow.name)) {
                                renamedInCloud.add(objectId);
                            }
                        }
                    } else {
                        // Stored cloud rows missing from the listing are deleted unless their
                        // location is exactly 'device'.
                        if (!documentCursor.getString(documentCursor.getColumnIndex("location")).equals("device")) {
                            markedForDelete.add(objectId);
                        }
                    }
                }
            }
        } finally {
            if (documentCursor != null) {
                documentCursor.close();
            }
        }

        // Notify callback of files deleted from the cloud before the rows are removed.
        callback.deletedFromCloud(markedForDelete);

        // Inserts, updates and deletes share one transaction; any early return on the lock skips
        // setTransactionSuccessful(), so endTransaction() rolls the whole batch back.
        db.beginTransaction();
        try {
            final ArrayList<DocumentsRow> rowsInserted = new ArrayList<DocumentsRow>(markedForInsert.size());
            for (CloudDriveObject cloudDriveObject : markedForInsert.values()) {
                if(dbIsLocked()){
                    return listingIsChanged;
                }
                final DocumentsRow documentRow = new DocumentsRow(cloudDriveObject);
                final long rowId = db.insert(DOCUMENT_OBJECTS, null, documentRow.createContentValues());
                // insert() returns -1 on failure, so only successful inserts mark the listing
                // changed.
                listingIsChanged = (listingIsChanged || (rowId >= 0));
                rowsInserted.add(documentRow);
            }

            for (DocumentsRow documentsRow : markedForUpdate) {
                if(dbIsLocked()){
                    return listingIsChanged;
                }
                final int nRows = db.update(DOCUMENT_OBJECTS, documentsRow.createContentValues(), "object_id = ?",
                                            new String[] { documentsRow.objectId });
                // An update counts as a listing change only when it hit a row and that row was
                // renamed in the cloud.
                listingIsChanged = (listingIsChanged || ((nRows > 0) && renamedInCloud.contains(documentsRow.objectId)));
            }

            for (String objectId : markedForDelete) {
                if(dbIsLocked()){
                    return listingIsChanged;
                }
                final int nRows = db.delete(DOCUMENT_OBJECTS, "object_id = ?", new String[] { objectId });
                listingIsChanged = (listingIsChanged || (nRows > 0));
            }
            db.setTransactionSuccessful();
            LOG.debug("Cloud drive files count: {}, inserted: {}, updated: {}, deleted: {}", cloudDriveObjects.size(),
                      markedForInsert.size(), markedForUpdate.size(), markedForDelete.size());
            // Runs before endTransaction(), so the callback is invoked while the transaction is
            // still open.
            callback.updateFinished(rowsInserted, markedForUpdate, markedForDelete, renamedInCloud);

            DetMetrics.incrementMetricCount("NewCloudDriveDocs", rowsInserted.size());
        } finally {
            db.endTransaction();
        }

        return listingIsChanged;
    }

    /**
     * Deletes every document row with this object id, whatever its type or location, and without
     * checking the deleteAll() lock.
     */
    public void deleteObject(final String objectID) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete("document_objects", "object_id = ?", new String[] { objectID });
    }

	/**
	 * In demo mode only documents whose id contains this storage path are synced.
	 */
	private static boolean isDemoDoc(KindleDoc doc) {
       return doc.getId() != null && doc.getId().contains("/storage/emulated/0/Documents/");
    }

    /**
     * Save the list of files from the Kindle drive into the database.
     * @param docs The documents which are present in the Kindle drive.
     * @return
     */
    public boolean putKindleDocObjects(final Collection<KindleDoc> docs) {
        // True when any KindleDoc row is inserted or deleted; updates never set it.
        boolean docsAddedOrDeleted = false;

        if (dbIsLocked()) {
            return docsAddedOrDeleted;
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final Set<DocumentsRow> markedForUpdate = new HashSet<DocumentsRow>();
        final Set<String> markedForDelete = new HashSet<String>();
        final HashMap<String, KindleDoc> markedForInsert = new HashMap<String, KindleDoc>();

        Cursor documentCursor = null;
        try {
            // Demo mode narrows the incoming set before the comparison, so in that mode every
            // stored 'pdoc' row outside the demo path is deleted below.
            DemoManager dm = new DemoManager(mContext);
            boolean isDeviceInDemoMode = dm.isDemo();

            for (final KindleDoc doc : docs) {
				if (isDeviceInDemoMode) {
                    if (isDemoDoc(doc)) {
                        markedForInsert.put(doc.getId(), doc);
                    }
                } else {
                    markedForInsert.put(doc.getId(), doc);
                }
            }

            documentCursor = db.query(DOCUMENT_OBJECTS,
                                      DocumentsRow.COLUMNS, "type = ?", new String[] { "pdoc" }, null, null, null, null);

            if (documentCursor.getCount() == 0) {
                // Do nothing.
            } else {
                for (documentCursor.moveToFirst(); !documentCursor.isAfterLast(); documentCursor.moveToNext()) {
                    if(dbIsLocked()){
                        // Returns false rather than the running flag; nothing has been written at
                        // this point.
                        return false;
                    }
                    final String objectId = documentCursor.getString(documentCursor.getColumnIndex("object_id"));
                    if (markedForInsert.containsKey(objectId)) {
                        final KindleDoc doc = markedForInsert.get(objectId);
                        markedForInsert.remove(objectId);
                        final DocumentsRow originalRow = new DocumentsRow(documentCursor);
                        final DocumentsRow newRow = createUpdatedDocumentsRow(doc, documentCursor);
                        if (!originalRow.equals(newRow)) {
                            markedForUpdate.add(newRow);
                        }
                    } else {
                        // Unlike the cloud pass, unmatched 'pdoc' rows are deleted whatever their
                        // location.
                        markedForDelete.add(objectId);
                    }
                }
            }
        } finally {
            if (documentCursor != null) {
                documentCursor.close();
            }
        }

        // All writes run in one transaction; a lock return before setTransactionSuccessful() rolls
        // them all back.
        db.beginTransaction();
        try {
            final ArrayList<DocumentsRow> rowsInserted = new ArrayList<DocumentsRow>(markedForInsert.size());
            final Collection<KindleDoc> docsToInsert = markedForInsert.values();
            for (KindleDoc doc : docsToInsert) {
                if(dbIsLocked()){
                    return docsAddedOrDeleted;
                }

                // To Perform duplicate check before Inserting Kindle Doc in local database
                if ((doc.getAsin() != null) && !doc.getAsin().isEmpty()) {
                    // Before a KindleDoc with an ASIN is inserted, cloud 'file' rows with the same
                    // ASIN are removed so one document is not listed twice; this matches the ASIN
                    // filter in putCloudDriveDocObjects().
                    final int numOfRowsDeleted = db.delete(DOCUMENT_OBJECTS, "asin = ? AND type = ?",
                                                           new String[] { doc.getAsin(), "file" });
                    if (numOfRowsDeleted > 0) {
                        LOG.debug("Removing duplicate Cloud Drive file record for Kindle Doc from DB, asin: {}",
                                  doc.getAsin());
                    }
                }
                final DocumentsRow documentRow = new DocumentsRow(doc);
                final long rowId = db.insert(DOCUMENT_OBJECTS, null, documentRow.createContentValues());
                docsAddedOrDeleted = (docsAddedOrDeleted || (rowId >= 0));
                rowsInserted.add(documentRow);
            }

            for (final DocumentsRow documentsRow : markedForUpdate) {
                if(dbIsLocked()){
                    return docsAddedOrDeleted;
                }
                db.update(DOCUMENT_OBJECTS, documentsRow.createContentValues(), "object_id = ?",
                          new String[] { documentsRow.objectId });
            }

            for (final String objectId : markedForDelete) {
                if(dbIsLocked()){
                    return docsAddedOrDeleted;
                }
                final int nRows = db.delete(DOCUMENT_OBJECTS, "object_id = ?", new String[] { objectId });
                docsAddedOrDeleted = (docsAddedOrDeleted || (nRows > 0));
            }

            LOG.debug("Kindle docs count: {}, inserted: {}, updated: {}, deleted {}", docs.size(),
                      docsToInsert.size(), markedForUpdate.size(), markedForDelete.size());

            // Marked successful before the metrics are counted; the commit itself happens in
            // endTransaction().
            db.setTransactionSuccessful();

            // New rows are split by DocumentsRow.isSideloadedDocument() into two metric counters;
            // rows from a rolled-back run are never counted because the early returns skip this
            // code.
            int sideloadedCount = 0;
            int pdocsCount = 0;
            for (DocumentsRow documentRow : rowsInserted) {
                if (documentRow.isSideloadedDocument()) {
                    sideloadedCount++;
                } else {
                    pdocsCount++;
                }
            }

            DetMetrics.incrementMetricCount("NewSideloadedDocs", sideloadedCount);
            DetMetrics.incrementMetricCount("NewKindleDocs", pdocsCount);
        } finally {
            db.endTransaction();
        }

        return docsAddedOrDeleted;
    }

    /**
     * Add a local file to the document_objects table.
     */
    public DocumentsRowChange addLocalFile(final File file, final String type) {

        LOG.debug("addLocalFile: file={}, type={}", file.getAbsolutePath(), type);
        // Returns NO_CHANGE while locked, then delegates to the private overload, which finds and
        // inserts within its own transaction.
        if (dbIsLocked()) {
            LOG.warn("DB locked. Failed to add local file");
            return DocumentsRowChange.NO_CHANGE;
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        return addLocalFile(file, type, db);
    }

    /**
     * Remove a local file from the document_objects table.
     */
    public DocumentsRowChange removeLocalFile(final File file, final String type) {
        LOG.debug("removeLocalFile: file={}", file.getAbsolutePath());
        // Same lock check as addLocalFile(); the private overload deletes every row with the
        // file's absolute path and type.
        if (dbIsLocked()) {
            LOG.warn("DB locked. Failed to remove local file");
            return DocumentsRowChange.NO_CHANGE;
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        return removeLocalFile(file, type, db);
    }


    /**
     * Update the last_touched field for a local file in the document_objects table.
     *
     * @param file
     * @param type
     * @param touchAction
     */
    public DocumentsRowChange touchLocalFile(final File file, final String type, final String touchAction) {
        LOG.debug("touchLocalFile: file={}, type={}, touchAction="+touchAction, file.getAbsolutePath(), type);
        if (dbIsLocked()) {
            LOG.warn("DB locked. Failed to touch local file");
            return DocumentsRowChange.NO_CHANGE;
        }
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Perform the find in a transaction against the database. This will lock the document_objects table for writing.
            final DocumentsRow row = findLocalFile(file, type, db);
            if (row != null) {
                final String path = file.getAbsolutePath();
                // The row carried by the returned change was read before this update, so its
                // last_touched is the earlier value.
                final long now = new Date().getTime();
                final ContentValues cv = new ContentValues();
                cv.put("last_touched", now);
                cv.put("last_touched_action", touchAction);

                // Matches by path and type like findLocalFile(), so any duplicate rows for the
                // same path are all touched.
                final int nUpdated = db.update(DOCUMENT_OBJECTS, cv, "local_path=? and type=?",
                                               new String[] { path, type });
                db.setTransactionSuccessful();
                if (nUpdated == 0) {
                    LOG.warn("update failed");
                    return DocumentsRowChange.NO_CHANGE;
                } else {
                    return new DocumentsRowChange(DocumentsRowChange.ChangeType.UPDATE, row);
                }
            } else {
                LOG.debug("Row not found, skipping touch");
                return DocumentsRowChange.NO_CHANGE;
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Set the local files in the document_objects table. All existing rows for the giving type that aren't found in the
     * new list will be removed. All new entries will be inserted in the table. All existing unmodified rows will be
     * preserved.
     *
     * @param files
     * @param type
     */

    public List<DocumentsRowChange> setLocalFiles(final List<File> files, final String type) {

        LOG.debug("setLocalFiles: files={}, type={}", Arrays.toString(files.toArray()), type);

        if (dbIsLocked()) {
            LOG.warn("DB locked. Failed to set local files.");
            return DocumentsRowChange.NO_CHANGES;
        }
        // Accumulate changes externally, clear the change set if the transaction is rolled back.
        final List<DocumentsRowChange> changes = new LinkedList<DocumentsRowChange>();
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The nested add and remove transactions join this one; if any of them ends without
        // success, Android rolls back the whole outer transaction and the listener empties
        // changes.
        db.beginTransactionWithListener(new SQLiteTransactionListener() {

            @Override
            public void onBegin() {
                // noop
            }

            @Override
            public void onCommit() {
                // noop
            }

            @Override
            public void onRollback() {
                changes.clear();
            }

        });
        try {
            // Paths are compared in absolute form, the same form findLocalFile() matches on.
            final Set<String> newPaths = new HashSet<String>();
            for (final File file : files) {
                final String path = file.getAbsolutePath();
                newPaths.add(path);
            }

            // Find existing rows, remove any that don't exist in new set.
            final List<DocumentsRow> rows = findLocalFiles(type, db);

            for (final DocumentsRow row : rows) {
                final boolean keep = newPaths.contains(row.localPath);
                if (!keep) {
                    // Rebuilding a File from the stored path lets the shared remove helper find
                    // the row again by path and type.
                    final File file = new File(row.localPath);
                    final DocumentsRowChange change = removeLocalFile(file, type, db);
                    changes.add(change);
                }
            }

            // Insert all new files, skip files that already exist in db.

            for (final File file : files) {
                // Every file is offered; addLocalFile() returns NO_CHANGE for files already
                // stored, and those NO_CHANGE entries are added to the list too.
                final DocumentsRowChange change = addLocalFile(file, type, db);
                changes.add(change);
            }

            db.setTransactionSuccessful();
            LOG.debug("setLocalFiles: transaction successful");
        } finally {
            db.endTransaction();
        }

        return changes;
    }

    /**
     * Return a {@link Cursor} for the requested projection and selection.
     *
     * @param uri
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     */
    public Cursor getDocumentsCursor(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        // Passes the caller's projection, selection and sort straight to query(); the returned
        // cursor stays open for the caller to close.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.query(DOCUMENT_OBJECTS, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Get a document from the database.
     *
     * @param id
     * @return
     */
    public DocumentsRow getDocument(final String id) {
        Cursor documentCursor = null;
        try {
            final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            documentCursor = db
                             .query(DOCUMENT_OBJECTS, DocumentsRow.COLUMNS, "_id = ?", new String[] { id }, null, null, null, null);
            if (documentCursor.getCount() == 0) {
                return null;
            }
            documentCursor.moveToFirst();
            final DocumentsRow document = new DocumentsRow(documentCursor);
            return document;
        } finally {
            if (documentCursor != null) {
                documentCursor.close();
            }
        }
    }

    public int getCloudDriveDocsCount() {
        int count = 0;
        Cursor countCursor = null;
        try {
            // Counts cloud files and folders together; count(*) always yields one row, so an empty
            // table gives 0.
            countCursor = mOpenHelper
                          .getReadableDatabase()
                          .rawQuery("select count(*) from " + DOCUMENT_OBJECTS + " where type='file' or type='folder'", null);
            if (countCursor.getCount() == 0) {
                return count;
            }

            countCursor.moveToFirst();
            count = countCursor.getInt(0);
            return count;
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    public long getCloudDriveDocsMostRecent() {
        Cursor recentCursor = null;
        try {
            final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            // Only 'file' rows count, with folders in the method below; max() over no matching
            // rows still returns a single row holding NULL.
            recentCursor = db
                           .rawQuery("select max(last_modified) from " + DOCUMENT_OBJECTS + " where type='file'", null);
            if (recentCursor.getCount() == 0) {
                return 0;
            }

            recentCursor.moveToFirst();
            final long recent = recentCursor.getLong(0);
            return recent;
        } finally {
            if (recentCursor != null) {
                recentCursor.close();
            }
        }
    }

    public long getCloudDriveFoldersMostRecent() {
        Cursor recentCursor = null;
        try {
            final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            recentCursor = db
                           .rawQuery("select max(last_modified) from " + DOCUMENT_OBJECTS + " where type='folder'", null);
            if (recentCursor.getCount() == 0) {
                return 0;
            }

            recentCursor.moveToFirst();
            final long recent = recentCursor.getLong(0);
            return recent;
        } finally {
            if (recentCursor != null) {
                recentCursor.close();
            }
        }
    }

    public boolean isDocFolder(final String objectId) {
        Cursor typeCursor = null;
        try {
            typeCursor = mOpenHelper.getReadableDatabase().query(DOCUMENT_OBJECTS, new String[] { "type" },
                                                                 "object_id = ?", new String[] { objectId }, null, null, null, null);
            // An unknown object id reports false, the same as a non-folder.
            if (typeCursor.getCount() == 0) {
                return false;
            }

            typeCursor.moveToFirst();
            final String type = typeCursor.getString(0);
            return "folder".equals(type);
        } finally {
            if (typeCursor != null) {
                typeCursor.close();
            }
        }
    }

    /**
     * Retrieve the root object Id from the document list
     * @return The Id of the root object, null if not present.
     */
    public String getRootObjectIdFromDocuments() {
        String rootObjectId = null;
        Cursor rootObjectCursor = null;
        try {
            // A folder with no parent is taken as the root; if several exist, the first row the
            // cursor returns wins.
            rootObjectCursor = mOpenHelper.getReadableDatabase().query(DOCUMENT_OBJECTS, new String[] { "object_id" },
                                                                       "parent_object_id is null and type = ?", new String[] { "folder" }, null, null, null, null);
            if (rootObjectCursor.getCount() == 0) {
                return null;
            }
            rootObjectCursor.moveToFirst();

            rootObjectId = rootObjectCursor.getString(rootObjectCursor.getColumnIndex("object_id"));
            return rootObjectId;
        } finally {
            if (rootObjectCursor != null) {
                rootObjectCursor.close();
            }
        }
    }

    public String getDocumentsDownloadState(final String objectId) {
        Cursor cursor = null;
        String downloadState = null;
        try {
            final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select download_state from " + DOCUMENT_OBJECTS + " where object_id=?",
                                 new String[] { String.valueOf(objectId) });
            // Null when no row matches.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                downloadState = cursor.getString(0);
            }
            return downloadState;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Retrieves the state of the object in the Files_to_Pin table for the provided objectId, if it exists.
     * @param objectId
     * @return The state of the object in the Files_to_Pin table for the provided objectId, if it exists. Null otherwise.
     */
    public String getFileToPinState(final String objectId) {
        Cursor cursor = null;
        String pinState = null;
        try {
            final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            cursor = db.rawQuery("select state from " + FILES_TO_PIN + " where object_id=?",
                                 new String[] { String.valueOf(objectId) });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                pinState = cursor.getString(0);
            }
            return pinState;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * No lock check and no change notification here, unlike setDocumentsError().
     */
    public void setDocumentsLocation(final String objectId, final String location) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("location", location);
        db.update(DOCUMENT_OBJECTS, contentValues, "object_id = ?", new String[] { objectId });
    }

    /** Record the local path of a pinned document and mark it as available on the device.
     *
     * @param objectId
     * @param localPath
     * @param madeLocal
     */
    public void setDocumentsLocalPath(final String objectId, final String localPath, final Date madeLocal) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("local_path", localPath);
        // The make-local time goes to pending_last_touched, so it shows as last_touched only after
        // reconcilePendingTouches().
        contentValues.put("pending_last_touched", madeLocal.getTime());
        contentValues.put("last_touched_action", "pinned");
        contentValues.put("is_new", true);
        // Keeps rows already at 'device' and marks anything else 'cloud-device'; requires a stored
        // row for the id.
        if("device".equals(getDocument(objectId).location)) {
            contentValues.put("location", "device");
        } else {
            contentValues.put("location", "cloud-device");
        }
        db.update(DOCUMENT_OBJECTS, contentValues, "object_id = ?", new String[] { objectId });
    }

    /**
     * Like setDocumentsLocalPath() but without a path, with a caller-chosen is_new, and always
     * 'cloud-device'.
     */
    public void setDocumentsLocalKindle(final String objectId, final Date madeLocal, boolean isNew) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("pending_last_touched", madeLocal.getTime());
        contentValues.put("last_touched_action", "pinned");
        contentValues.put("is_new", isNew);
        contentValues.put("location", "cloud-device");
        db.update(DOCUMENT_OBJECTS, contentValues, "object_id = ?", new String[]{objectId});
    }

    public void reconcilePendingTouches() {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Moves each pending touch into last_touched and zeroes it in one statement. Example:
            // last_touched 1000 with pending 8000 becomes 8000 and 0. Rows with pending 0 are left
            // alone, and so are rows where it is NULL, since NULL != 0 is not true in SQL.
            String query = "update " + DOCUMENT_OBJECTS + " set last_touched=pending_last_touched, "
                           + "pending_last_touched=0 where pending_last_touched!=0;";
            db.execSQL(query);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setDocumentsError(final String objectId, final DocumentsError documentsError) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("error", documentsError.error);
        db.update(DOCUMENT_OBJECTS, contentValues, "object_id = ?", new String[] { objectId });
        // Notifies observers of the documents URI so listings pick up the new error state.
        mContext.getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
    }

    public void clearDocumentsError(final String objectId) {
        // Resets the download state to 'idle' before clearing the error, which sends two change
        // notifications.
        setDocumentsDownloadState(objectId, "idle");
        setDocumentsError(objectId, new DocumentsError(DocumentsError.ERROR_CODE_NONE));
    }

    /**
     * Returns the row to cloud-only: clears the path, empties the touch action and marks it not
     * new.
     */
    public void unsetLocalPath(final String objectId) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("local_path", (String)null);
        contentValues.put("location", "cloud");
        contentValues.put("last_touched_action", "");
        contentValues.put("is_new", false);
        db.update(DOCUMENT_OBJECTS, contentValues, "object_id = ?", new String[] { objectId });
    }

    /**
     * Set the last touched time stamp for the given object that was opened.
     * @param docItem - document to set last touched time stamp for.
     * @param touched - the date to record.
     */
    public void setDocOpenedTime(DocsListingObject docItem, final Date touched) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("last_touched", touched.getTime());
        contentValues.put("last_touched_action", "opened");

        // KindleDocItem rows keep is_new and set not_new_override instead; the KindleDoc sync
        // clears that override once the item reports not new.
        if (docItem instanceof KindleDocItem) {
            contentValues.put("not_new_override", true);
        } else {
            contentValues.put("is_new", false);
        }
        db.update(DOCUMENT_OBJECTS, contentValues, "object_id = ?", new String[] { docItem.getObjectId() });
    }

    /**
     * Stores the size of the object on the server.
     * @param objectId - document id
     */
    public void setDocSize(final String objectId, final long size) {
        // No lock check; every row with the id gets the size.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("size", size);
        db.update(DOCUMENT_OBJECTS, contentValues, "object_id = ?", new String[]{objectId});
    }

    public void setDocumentsDownloadState(final String objectId, final String downloadState) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("download_state", downloadState);
        db.update(DOCUMENT_OBJECTS, contentValues, "object_id = ?", new String[] { objectId });
        mContext.getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
    }

    /**
     * Each id goes through the single-id method, so one change notification is sent per id.
     */
    public void setDocumentsDownloadState(final Collection<String> objectIds, final String downloadState) {
        for (String objectId : objectIds) {
            setDocumentsDownloadState(objectId, downloadState);
        }
    }

    public String getDocumentParentObjectId(final String objectId) {
        String parentObjectId = null;
        Cursor parentCursor = null;
        try {
            parentCursor = mOpenHelper.getReadableDatabase().query(DOCUMENT_OBJECTS,
                                                                   new String[] { "parent_object_id" }, "object_id = ?", new String[] { objectId }, null, null, null,
                                                                   null);
            // Null both when the object is unknown and when its parent_object_id is NULL.
            if (parentCursor.getCount() == 0) {
                return parentObjectId;
            }

            parentCursor.moveToFirst();
            parentObjectId = parentCursor.getString(parentCursor.getColumnIndex("parent_object_id"));
            return parentObjectId;
        } finally {
            if (parentCursor != null) {
                parentCursor.close();
            }
        }
    }

    public boolean isLibraryEmpty(Location location) {
        Cursor libraryCursor = null;

        try {
            // Limit "1" stops at the first match. Non-folder rows count when located in
            // 'cloud-device' or in the given location's database value, so any 'cloud-device' row
            // makes every location non-empty.
            libraryCursor = mOpenHelper.getReadableDatabase().query(DOCUMENT_OBJECTS,
                                                                    new String[] { "object_id" }, "type <> ? and location in (?, ?)", new String[] { "folder", "cloud-device", location.getDbLocation() }, null,
                                                                    null, null, "1");
            return (libraryCursor.getCount() == 0);
        } finally {
            if (libraryCursor != null) {
                libraryCursor.close();
            }
        }
    }

    /** Check if the library is empty or not
     *
     * @return true if library is empty
     */
    public boolean isLibraryEmpty() {
        Cursor libraryCursor = null;
        try {
            // Only 'file' and 'pdoc' rows count; folders and rows of other types are ignored.
            libraryCursor = mOpenHelper.getReadableDatabase().query(DOCUMENT_OBJECTS,
                                                                    new String[] { "object_id" }, "(type = ? or type = ?)", new String[] { "file", "pdoc" }, null,
                                                                    null, null, "1");
            return (libraryCursor.getCount() == 0);
        } finally {
            if (libraryCursor != null) {
                libraryCursor.close();
            }
        }
    }

    /**
     * Convenience method for putting a value, when the SQLiteDatabase is already known. Does not store the database
     * handle, useful for upgrade scenarios.
     *
     * @param db database into which the value is to be added.
     * @param key database key
     * @param value database Value.
     */
    private static void putValue(final SQLiteDatabase db, final String key, final Serializable value) {
        // Java serialization turns the value into a blob, and replace() keys on key, so a later
        // call overwrites it. On IOException nothing is stored and the error is only logged;
        // replace() reports its own failures by returning -1.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(value);
            final byte[] bytes = bos.toByteArray();
            contentValues.put("value", bytes);
            db.replace(SERIALIZED_VALUES, null, contentValues);
        } catch (IOException e) {
            LOG.error("Could not store value for key " + key);
        }
    }

    /**
     * Store a generic Serializable value for a given key, replacing any existing value.
     *
     * @param key value key
     * @param value value to store
     */
    public void putValue(final String key, final Serializable value) {
        // Opens the writable database and uses the same serialization as the static form.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        putValue(db, key, value);
    }

    /**
     * Retrieve the value of the given key stored in the database.
     *
     * @param key
     * @return the stored value, or null if missing or unreadable.
     */
    public Object getValue(final String key) {
        Cursor valueCursor = null;

        try {
            valueCursor = mOpenHelper.getReadableDatabase().query(SERIALIZED_VALUES, new String[] { "value" }, "key = ?",
                                                                  new String[] { key }, null, null, null, null);
            if (valueCursor.getCount() == 0) {
                return null;
            }
            valueCursor.moveToFirst();

            // Reading back needs the classes that wrote the value; any failure yields null, the
            // same as a missing key.
            final byte[] bytes = valueCursor.getBlob(valueCursor.getColumnIndex("value"));

            try {
                final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                final Object value = in.readObject();
                return value;
            } catch (Exception e) {
                LOG.error("Error getting value for key " + key);
            }
            return null;
        } finally {
            if (valueCursor != null) {
                valueCursor.close();
            }
        }

    }

    /**
     * Drop every table of the writable database and run table creation again.
     */
    public void recreateAll() {
        // Drops and rebuilds all six tables, unlike deleteAll(), and sets no lock.
        mOpenHelper.recreate();
    }

    /**
     * Runs as its own transaction or, inside setLocalFiles(), as a nested one. Skips files already
     * stored for this type; an insert failure returns NO_CHANGE without marking success, which
     * rolls back this transaction and any enclosing one.
     */
    private DocumentsRowChange addLocalFile(final File file, final String type, final SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Perform the find in a transaction against the database. This will lock the document_objects table for writing.
            final DocumentsRow existingRow = findLocalFile(file, type, db);
            if (existingRow != null) {
                LOG.debug("Local file already present, skipping: {}", file);
                db.setTransactionSuccessful();
                return DocumentsRowChange.NO_CHANGE;
            }
            final DocumentsRow newRow = new DocumentsRow(file, type, true);
            final long id = db.insert(DOCUMENT_OBJECTS, null, newRow.createContentValues());
            if (id == -1) {
                LOG.error("Failed to insert new row: {}", newRow);
                return DocumentsRowChange.NO_CHANGE;
            } else {
                LOG.debug("Local file {} inserted w/ id {}", file, id);
                db.setTransactionSuccessful();
                return new DocumentsRowChange(DocumentsRowChange.ChangeType.CREATE, newRow);
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks the row up first so the change can carry its content; a missing file is a successful
     * NO_CHANGE, and the delete removes every row matching path and type.
     */
    private DocumentsRowChange removeLocalFile(final File file, final String type, final SQLiteDatabase db) {
        LOG.debug("removeLocalFile: file={}", file.getAbsolutePath());
        db.beginTransaction();
        try {
            final DocumentsRow row = findLocalFile(file, type, db);
            if (row == null) {
                LOG.debug("file not found: {}", file);
                db.setTransactionSuccessful();
                return DocumentsRowChange.NO_CHANGE;
            } else {
                final String path = file.getAbsolutePath();
                final int nDeleted = db.delete(DOCUMENT_OBJECTS, "local_path=? and type=?",
                                               new String[] { path, type });
                LOG.debug("{} rows deleted", nDeleted);
                db.setTransactionSuccessful();
                return new DocumentsRowChange(DocumentsRowChange.ChangeType.DELETE, row);
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Return the {@link DocumentsRow} for a given file and type.
     *
     * @param file
     * @param type
     * @return
     */
    private DocumentsRow findLocalFile(final File file, final String type, final SQLiteDatabase db) {
        // Matches the absolute path exactly; limit "1" returns one row even when duplicates exist,
        // and the null projection reads every column for DocumentsRow.
        final String path = file.getAbsolutePath();
        final Cursor cursor = db.query(DOCUMENT_OBJECTS, null, "local_path=? and type=?",
                                       new String[] { path, type }, null, null, null, "1");

        DocumentsRow row = null;
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                row = new DocumentsRow(cursor);
            }
            return row;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Find all {@link DocumentsRow}s for a given type.
     *
     * @param type
     * @param db
     * @return
     */

    public List<DocumentsRow> findLocalFiles(final String type, final SQLiteDatabase db) {
        // Takes the caller's db so it can run inside setLocalFiles()'s transaction; a new cursor
        // sits before the first row, so moveToNext() visits every row.
        final Cursor cursor = db.query(DOCUMENT_OBJECTS, null, "type=?", new String[] { type }, null,
                                       null, null);

        try {

            final List<DocumentsRow> rows = new LinkedList<DocumentsRow>();
            while (cursor.moveToNext()) {
                final DocumentsRow row = new DocumentsRow(cursor);
                rows.add(row);
            }
            return rows;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
