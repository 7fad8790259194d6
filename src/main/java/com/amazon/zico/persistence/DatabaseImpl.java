/*
 * Keeps the single SQLite table of document rows up to date by merging three inputs: listings of
 * cloud objects, reader documents reported by the device, and local files added, removed or
 * touched by path. Each merge first reads the existing rows and sorts candidates into insert,
 * update and delete sets. It then writes them in one transaction and reports the outcome to a
 * callback or as DocumentsRowChange values. A time-based lock set by cleanupOnAccountReset makes
 * those writers return early. The nested open helper builds and migrates the schema, applies the
 * collation locale and signals the backup service whenever a writable database is requested.
 */
package com.amazon.zico.persistence;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.text.TextUtils;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.manager.DemoModeManager;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.model.Location;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.SourceGroup;
import com.amazon.zico.model.UploadState;
import com.amazon.zico.pdocs.KindleDoc;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.service.DocumentsUpdaterService;
import com.amazon.zico.util.DocListingObjectUtil;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;
import com.amazon.zico.util.QueryParts;
import com.amazon.zico.util.TextFormatter;
import com.amazon.zico.viewadapter.KindleDocItem;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;

/**
 * Singleton, so the lock date and open helper are shared by every caller in the object graph. The
 * demoManager field is injected after construction and must not be read from the constructor.
 */
@Singleton
public class DatabaseImpl implements Database {
    private static final Logger LOG = LogUtil.getLogger(DatabaseImpl.class);

    public static final String DATABASE_NAME = "cloud_drive.db";

    /**
     * Only table the current schema creates. The three deprecated names below are used only to
     * drop leftover tables during upgrades.
     */
    private static final String DOCUMENT_OBJECTS = "document_objects";
    private static final String DEPRECATED_CLOUD_DRIVE_OBJECTS_TABLE = "cloud_drive_objects";
    private static final String DEPRECATED_DOCUMENTS_SYNC_STATUS = "document_sync_status";
    private static final String DEPRECATED_SERIALIZED_VALUES = "serialized_values";

    /**
     * Lock lengths in ms used by cleanupOnAccountReset: 30 s normally and 5 s in demo mode.
     */
    private static final long DB_LOCK_TOTAL_TIME = 30000L;
    private static final long DB_LOCK_TOTAL_TIME_DEMO = 5000L;
    // Short wait before deleting so that in-flight add/remove/touch local file calls can finish
    private static final long DB_LOCK_PRE_DELETE = 100L; //msec

    private final Context mContext;

    private final DatabaseOpenHelper mOpenHelper;
    /**
     * End of the current lock window. It stays null until the first account reset; after that,
     * dbIsLocked compares it with the wall clock.
     */
    private Date unlockDate = null;

    /**
     * Filled by the injection adapter after the constructor returns. putKindleDocObjects reads it
     * to restrict inserts to demo files.
     */
    @Inject
    DemoModeManager demoManager;

    @Inject
    DatabaseImpl(final Context context, BackupManager backupManager) {
        mContext = context;
        // The helper keeps the backup manager so that every writable open can tell it that data
        // changed.
        mOpenHelper = new DatabaseOpenHelper(context, backupManager);
    }

    @Deprecated
    public static DatabaseImpl getInstance() {
        // Looks the singleton up in the application's object graph, for callers that are not
        // injected themselves.
        return LegacyZicoApplication.getInstance().getObjectGraph().get(DatabaseImpl.class);
    }

    public Locale getCurrentDbLocale() {
        return mOpenHelper.getCurrentLocale();
    }

    /**
     * Re-reads the default locale and applies it to the open database, so localized-collation
     * sorting follows a locale change without reopening.
     */
    public void updateCurrentDbLocale() {
        mOpenHelper.setDbLocale();
    }

    /**
     * Device-only documents that are eligible for auto upload.
     */
    public static List<DocumentsRow> getDeviceOnlyObjectsEligibleForUpload(final SQLiteDatabase db) {
        // Selects rows never linked to a cloud copy (cloud_id is null) whose type is one of the
        // three auto-upload sources. The link helper uses these rows as candidates for matching
        // with cloud objects uploaded from this installation.
        final String where = "cloud_id IS NULL "
                + "AND type IN (" + getInClauseListForAutoUpload() + ")";
        return readDocumentsRowsAndCloseCursor(db.query(DOCUMENT_OBJECTS, DocumentsRow.COLUMNS, where, null, null, null, null, null));
    }

    private static String getInClauseListForAutoUpload() {
        // List candidates for auto upload
        return "'" + Source.WEB_DOWNLOAD.getDbValue() + "', '" + Source.EMAIL_ATTACHMENT.getDbValue() + "', '" + Source.SIDELOAD.getDbValue() + "'";
    }

    public boolean dbIsLocked() {
        // Locked only while now is before unlockDate. Example: a reset at t=1,000,000 ms sets
        // 1,030,000, so a call at 1,029,999 sees true and a call at 1,030,000 sees false.
        final boolean res = (unlockDate != null && unlockDate.getTime() > System.currentTimeMillis());
        if (res) {
            // Frame 0 of the printed trace is the exception line and frame 1 is this method, so
            // frame 2 names the caller whose work is being skipped. '?' covers a trace too short
            // to have it.
            final String[] stackFrames = ExceptionUtils.getStackFrames(new Exception());
            final String s = stackFrames.length > 2 ? stackFrames[2] : "?";
            LOG.trace("WARN: dbIsLocked == true! Ignoring caller method: {}", s.trim());
        }
        return res;
    }

    public void cleanupOnAccountReset(final boolean demoMode) {
        final long lockPeriod = demoMode ? DB_LOCK_TOTAL_TIME_DEMO : DB_LOCK_TOTAL_TIME;

        // The lock is set before the sleep and the delete. Batch writers already running therefore
        // see it at their next dbIsLocked check and abandon their transaction instead of writing
        // rows back after the wipe.
        unlockDate = new Date(System.currentTimeMillis() + lockPeriod); //unlock database after database lockPeriod

        LOG.debug("Locking database for {} seconds", lockPeriod / 1000L);

        try {
            Thread.sleep(DB_LOCK_PRE_DELETE);
        } catch (InterruptedException ex) {
            LOG.warn("DB lock wait interrupted. Proceeding with deletion.");
        }

        // The delete has no where clause, so it removes every row in its own transaction. Later
        // merges repopulate the table once the lock expires.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from document_objects");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public String getDocumentName(String objectId) {
        // Each single-column lookup is an anonymous GetFieldOp. execute returns null when no row
        // matches object_id; otherwise it calls getResult with the cursor on the first matching
        // row.
        final GetFieldOp queryOp = new GetFieldOp<String>("name", "object_id", objectId) {
            @Override
            String getResult(final Cursor cursor) {
                return cursor.getCount() <= 0 ? null : cursor.getString(0);
            }
        };
        return (String) queryOp.execute();
    }

    public String getLocalPath(String objectId) {
        final GetFieldOp queryOp = new GetFieldOp<String>("local_path", "object_id", objectId) {
            @Override
            String getResult(final Cursor cursor) {
                return cursor.getCount() <= 0 ? null : cursor.getString(0);
            }
        };
        return (String) queryOp.execute();
    }

    public DocumentLocation getDocumentLocation(String objectId) {
        final GetFieldOp queryOp = new GetFieldOp<DocumentLocation>("location", "object_id", objectId) {
            @Override
            DocumentLocation getResult(final Cursor cursor) {
                // Converts the stored text with DocumentLocation.fromDbValue. A missing row yields
                // null rather than a default location.
                return cursor.getCount() <= 0 ? null : DocumentLocation.fromDbValue(cursor.getString(0));
            }
        };
        return (DocumentLocation) queryOp.execute();
    }

    public List<DocumentsRow> getAllDocuments() {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return readDocumentsRowsAndCloseCursor(db.query(DOCUMENT_OBJECTS, DocumentsRow.COLUMNS, null, null, null, null, null));
    }

    public List<DocumentsRow> getDownloadedCloudDriveDocuments() {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Returns only cloud-file rows that also have a local copy. Because of the type filter,
        // reader and sideloaded rows are excluded even when they are stored on the device.
        return readDocumentsRowsAndCloseCursor(db.query(DOCUMENT_OBJECTS, DocumentsRow.COLUMNS, "location = ? AND type = ?", new String[]{DocumentLocation.CLOUD_DEVICE.getDbValue(), Source.CLOUD_FILE.getDbValue()}, null, null, null));
    }

    @Override
    public Map<String, Boolean> getDownloadedObjects() {
        // Try-with-resources closes the cursor even if reading throws. The query keeps rows stored
        // both in the cloud and on the device, excluding folders.
        try (Cursor openedFileCursor = mOpenHelper.getReadableDatabase().query(
                DOCUMENT_OBJECTS, new String[] {
                        "object_id", "is_new" }, "location = ? and " +
                                        "type != ?", new String[] { DocumentLocation.CLOUD_DEVICE.getDbValue(),
                                        Source.CLOUD_FOLDER.getDbValue() }, null, null, null)) {
            Map<String, Boolean> result = new HashMap<>();
            int objectIdIndex = openedFileCursor.getColumnIndex("object_id");
            int isNewIndex = openedFileCursor.getColumnIndex("is_new");

            while (openedFileCursor.moveToNext()) {
                String objectId = openedFileCursor.getString(objectIdIndex);
                // is_new is stored as an integer, so any positive value maps to true. If two rows
                // shared an object_id, the one read last would win in the map.
                result.put(objectId, openedFileCursor.getInt(isNewIndex) > 0);
            }

            // Callers get a read-only snapshot; later table changes are not reflected in it.
            return Collections.unmodifiableMap(result);
        }
    }

    /**
     * Update the local modified date for the specified file
     */
    public void updateLocalModifiedDate(String objectId, Date modifiedDate) {
        ContentValues cv = new ContentValues();
        // Stored as epoch milliseconds. When no row matches objectId, nothing is written and no
        // error is raised.
        cv.put("local_modified", modifiedDate.getTime());
        mOpenHelper.getWritableDatabase().update(DOCUMENT_OBJECTS, cv, "object_id = ?", new String[] { objectId });
    }

    /**
     * The local modified date last recorded for the file, in ms; 0 when none was recorded.
     */
    public long getLocalModifiedDate(String objectId) {
        final GetFieldOp queryOp = new GetFieldOp<Long>("local_modified", "object_id", objectId) {
            @Override
            Long getResult(final Cursor cursor) {
                return cursor.getLong(0);
            }
        };
        final Long localModified = (Long) queryOp.execute();
        // A missing row makes execute return null, which is reported as 0.
        return localModified == null ? 0 : localModified;
    }

    @Override
    public void updateVersionInService(String objectId, long lastServiceVersion) {
        ContentValues cv = new ContentValues();
        cv.put("service_version", String.valueOf(lastServiceVersion));
        mOpenHelper.getWritableDatabase().update(DOCUMENT_OBJECTS, cv, "object_id = ?", new String[] { objectId });
    }

    public void updateDocumentLocation(String objectId, DocumentLocation location, String path) {
        final ContentValues cv = new ContentValues();
        cv.put("location", location.getDbValue());
        cv.put("local_path", path);
        mOpenHelper.getWritableDatabase().update(DOCUMENT_OBJECTS, cv, "object_id = ?", new String[]{objectId});
    }

    /**
     * Writes only the four columns an upload outcome changes, keyed by row.objectId. Any other
     * field changed on row is not saved here.
     */
    public void updateUploadState(DocumentsRow row) {
        final ContentValues cv = new ContentValues();
        cv.put("upload_state", row.uploadState.getDbValue());
        cv.put("location", row.location.getDbValue());
        cv.put("cloud_id", row.cloudId);
        cv.put("parent_object_id", row.parentObjectId);
        mOpenHelper.getWritableDatabase().update(DOCUMENT_OBJECTS, cv, "object_id = ?", new String[] {row.objectId});
    }

    public List<DocumentsRow> getDocumentsToUpload() {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // A null projection returns every column of each pending row.
        return readDocumentsRowsAndCloseCursor(db.query(DOCUMENT_OBJECTS, null, "upload_state=?", new String[] {UploadState.PENDING.getDbValue()}, null, null, null));
    }

    private DocumentsRow createUpdatedDocumentsRow(SQLiteDatabase db, CloudDriveObject cloudDriveObject, String objectId) {
        // Reads a fresh copy of the row, so the caller can compare it with its own original
        // through equals. If the row has vanished, null is passed straight back.
        DocumentsRow documentsRow = getDocument(db, objectId);
        if (documentsRow == null) {
            LOG.trace("createUpdatedDocumentsRow: document not found!: {}", objectId);
        } else {
            documentsRow.parentObjectId = cloudDriveObject.getParentObjectId();
            documentsRow.name = cloudDriveObject.getName();
            // The sortable title is rebuilt from the cloud sort name and the new name each time
            // the cloud copy is merged.
            documentsRow.sortableName = DocumentsRow.createSortableTitle(cloudDriveObject.getSortName(), documentsRow.name);
            if (cloudDriveObject instanceof CloudDriveFile) {
                final CloudDriveFile cloudDriveFile = (CloudDriveFile) cloudDriveObject;
                documentsRow.extension = cloudDriveFile.getExtension();
                documentsRow.mimeType = cloudDriveFile.getMimeType();
                documentsRow.size = cloudDriveFile.getSize();
                documentsRow.asin = cloudDriveFile.getAsin();
                // If there is no local copy then mark as a cloud object. Do not overwrite CLOUD_DEVICE or CLOUD.
                if (documentsRow.location.isDeviceOnly()) {
                    documentsRow.location = DocumentLocation.CLOUD_DEVICE;
                }
            }
            final Date cloudDriveObjectLastUpdateDate = cloudDriveObject.getLastUpdatedDate();
            if (cloudDriveObjectLastUpdateDate != null) {
                documentsRow.lastModified = cloudDriveObjectLastUpdateDate.getTime();
                // last_modified always takes the cloud date, but last_touched only moves forward.
                // Example: with lastTouched 1,000 and a cloud date of 5,000, both become 5,000;
                // with lastTouched 9,000, it stays 9,000.
                if (documentsRow.lastTouched < cloudDriveObjectLastUpdateDate.getTime()) {
                    documentsRow.lastTouched = cloudDriveObjectLastUpdateDate.getTime();
                }
            }
        }
        return documentsRow;
    }

    private DocumentsRow createUpdatedDocumentsRow(KindleDoc doc, Cursor documentCursor) {
        // Starts from the row the cursor currently points at and overlays the fields the reader
        // document reports. The cursor is not advanced, so the caller's loop position is kept.
        final DocumentsRow documentsRow = new DocumentsRow(documentCursor);

        documentsRow.name = doc.getTitle();
        documentsRow.sortableName = DocumentsRow.createSortableTitle(doc.getSortableTitle(), documentsRow.name);
        documentsRow.extension = doc.getExtension();
        documentsRow.mimeType = doc.getMimeType();
        // Platform status can change so we need to take the latest value, except for sideloaded docs
        if (!documentsRow.isSideloaded()) {
            documentsRow.location = doc.getLocation();
        }
        documentsRow.author = doc.getAuthor();
        documentsRow.setError(doc.getError());
        documentsRow.readProgress = doc.getReadProgress();
        documentsRow.isNew = doc.isNew();
        documentsRow.asin = doc.getAsin();
        // clear the not-new override once the doc is no longer new
        if (!doc.isNew()) {
            documentsRow.notNewOverride = false;
        }

        return documentsRow;
    }

    public void addCloudDriveObject(CloudDriveObject object) {
        // Returns silently while locked, so the object is dropped rather than queued for later.
        if (dbIsLocked()) {
            return;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        db.beginTransaction();

        try {
            // Builds the row through the DocumentsRow(CloudDriveObject) constructor. The metric
            // counter is bumped once per call, after the transaction is marked successful.
            db.insert(DOCUMENT_OBJECTS, null, new DocumentsRow(object).createContentValues());
            LOG.debug("One cloud drive folder inserted");
            db.setTransactionSuccessful();

            MetricsUtil.incrementMetricCount("NewCloudDriveDocs");
        } finally {
            db.endTransaction();
        }
    }

    public void setOriginalSourceToPdoc(String objectId) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("original_type", Source.READER_PDOC.getDbValue());
            // Changes only original_type, the column isLibraryEmpty filters source groups on; type
            // is left as it is.
            db.update(DOCUMENT_OBJECTS, cv, "object_id = ? ", new String[]{objectId});
            db.setTransactionSuccessful();

            MetricsUtil.incrementMetricCount("NewKindleDocs");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * sync cloud drive objects with the documents in the db
     * @param allCloudDriveObjects cloud drive files and folders; items are merged with existing items in db
     * @param kindleDocs {@link List<KindleDoc>} that is used for filtering allCloudDriveObjects
     * @return {@code true} if the listing changed
     */
    public boolean putCloudDriveDocObjects(final Collection<CloudDriveObject> allCloudDriveObjects, final DocumentsUpdaterService.DbUpdateCallback callback,
                                           final List<KindleDoc> kindleDocs) {
        // Change flag returned to the caller. It becomes true for a successful insert, for a
        // delete, or for an update of a row renamed in the cloud, but not for other updates.
        boolean listingIsChanged = false;

        if (dbIsLocked()) {
            return listingIsChanged;
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Three work sets are filled before any write: rows to update, rows to delete keyed by
        // object id, and new cloud objects keyed by cloud id. Using a set means rows that are
        // equal under DocumentsRow.equals are written only once.
        final Collection<DocumentsRow> markedForUpdate = new HashSet<DocumentsRow>();//rows
        final HashMap<String, DocumentsRow> markedForDelete = new HashMap<String, DocumentsRow>();//<objectId, DocumentsRow>
        final HashMap<String, CloudDriveObject> markedForInsert = new HashMap<String, CloudDriveObject>();//<cloudId, CloudDriveObject>

        Set<String> renamedInCloud = new HashSet<String>();

        // Only cloud objects that pass DocListingObjectUtil.filterByAsin against the ASINs of the
        // supplied documents are merged. The result is keyed by cloud id, the same key used for
        // the existing rows below.
        final Map<String, CloudDriveObject> cloudDriveObjects = DocListingObjectUtil.filterByAsin(allCloudDriveObjects, getAsins(kindleDocs));
        // Existing rows keyed by cloud_id. A cloud id missing from this map means the cloud object
        // is new to this device.
        final Map<String, DocumentsRow> deviceObjectsByCloudId = getObjectsWithCloudId(db);//<cloudId, DocumentsRow>

        // Created once per call, so its lazily built name map is shared by every insert candidate
        // in this run.
        final CloudWithLocalLinkHelper linkHelper = new CloudWithLocalLinkHelper(db);

        // sort cloudDriveObjects into two lists, markedForInsert/markedForUpdate
        for (final String cloudId : cloudDriveObjects.keySet()) {
            final CloudDriveObject cloudObject = cloudDriveObjects.get(cloudId);

            final DocumentsRow originalRow = deviceObjectsByCloudId.get(cloudId);
            if (originalRow == null) {
                LOG.trace("Found object to insert! ObjectId: {}, name: {}", cloudObject.getObjectId(), cloudObject.getName());
                markedForInsert.put(cloudId, cloudObject);
            } else {
                final DocumentsRow newRow = createUpdatedDocumentsRow(db, cloudObject, originalRow.objectId);
                // Rows whose source is produced by the reader app are never overwritten from the
                // cloud listing, even when fields differ.
                if (!originalRow.equals(newRow) && !originalRow.source.isProducedByReaderApp()) {
                    LOG.trace("Found object to update! ObjectId: {}, name: {}", originalRow.objectId, originalRow.name);
                    LOG.trace("Original: {}", originalRow);
                    LOG.trace("New: {}", newRow);
                    markedForUpdate.add(newRow);

                    // Name changes are tracked separately because only renames, not other field
                    // updates, set the returned change flag and are reported to the callback.
                    if (!originalRow.name.equals(newRow.name)) {
                        // renamed in the cloud, the listing has to be refreshed
                        renamedInCloud.add(originalRow.objectId);
                    }
                }
            }
        }

        // Second pass: finds stored rows whose cloud id no longer appears in the filtered listing.
        for (final String cloudId : deviceObjectsByCloudId.keySet()) {
            final DocumentsRow originalRow = deviceObjectsByCloudId.get(cloudId);
            final CloudDriveObject cloudObject = cloudDriveObjects.get(cloudId);
            if (cloudObject == null) {
                // A cloud-only row has nothing left on the device, so it is deleted. A row with a
                // local copy survives as a device-only document with its cloud link cleared.
                if (originalRow.isCloudOnly()) {
                    LOG.trace("Found object to delete! ObjectId: {}, name: {}", originalRow.objectId, originalRow.name);
                    markedForDelete.put(originalRow.objectId, originalRow);
                } else {
                    LOG.trace("Updating as no longer in Cloud! ObjectId: {}, name: {}", originalRow.objectId, originalRow.name);
                    originalRow.location = DocumentLocation.DEVICE;
                    originalRow.cloudId = null;
                    markedForUpdate.add(originalRow);
                }
            }
        }

        // The delete callback fires before the transaction starts, so it is told of deletions even
        // if the lock later aborts the batch and they are never written.
        callback.deletedFromCloud(markedForDelete.keySet());
        // All inserts, updates and deletes share one transaction. An early return inside it skips
        // setTransactionSuccessful, so endTransaction in the finally block rolls everything back,
        // although the returned flag may already be true.
        db.beginTransaction();
        try {
            ArrayList<DocumentsRow> rowsInserted = new ArrayList<>(markedForInsert.size());
            // for each new cloud object, 1) check if the meta data also exists on dev with a mismatching cloud id, if so,
            // link objects and 2) insert new document row locally
            for (final CloudDriveObject object : markedForInsert.values()) {
                // abort if the db got locked for cleanup
                if (dbIsLocked()) {
                    return listingIsChanged;
                }

                // A cloud object that matches an unlinked local document is not inserted. The
                // local row is linked instead and queued for update; since the update loop runs
                // after this one, the link is written in the same transaction.
                DocumentsRow documentsRow = linkHelper.findLocalCopy(object);
                if (documentsRow != null) {
                    markedForUpdate.add(documentsRow);
                } else {
                    documentsRow = new DocumentsRow(object);
                    final long newRowId = db.insert(DOCUMENT_OBJECTS, null, documentsRow.createContentValues());
                    // SQLite insert returns -1 on failure, so only a real new row id counts as a
                    // change.
                    listingIsChanged = listingIsChanged || (newRowId >= 0);
                    rowsInserted.add(documentsRow);
                }
            }

            // for each cloud-drive document row that needs updating, write it to the database
            for (final DocumentsRow documentsRow : markedForUpdate) {
                // abort if the db got locked for cleanup
                if (dbIsLocked()) {
                    return listingIsChanged;
                }
                final int nRowUpdated = db.update(DOCUMENT_OBJECTS, documentsRow.createContentValues(), "object_id = ?", new String[]{documentsRow.objectId});
                // Example: among three updates, one rename that updates a row turns the flag true;
                // three plain metadata updates leave it false.
                listingIsChanged = listingIsChanged || (nRowUpdated > 0 && renamedInCloud.contains(documentsRow.objectId));
            }

            // for each cloud-drive document row that needs deleting, delete it from the database
            for (final String objectId : markedForDelete.keySet()) {
                // abort if the db got locked for cleanup
                if (dbIsLocked()) {
                    return listingIsChanged;
                }
                final int nRowDeleted = db.delete(DOCUMENT_OBJECTS, "object_id = ?", new String[]{objectId});
                listingIsChanged = listingIsChanged || (nRowDeleted > 0);
            }

            // Reached only when no lock check aborted the loops. The callback and the metric run
            // inside the transaction, before endTransaction commits it.
            db.setTransactionSuccessful();

            // let callback know update was finished, param is modified list of object digests
            callback.updateFinished(rowsInserted, markedForUpdate, markedForDelete.values(), renamedInCloud);

            MetricsUtil.incrementMetricCount("NewCloudDriveDocs", rowsInserted.size());
        } finally {
            db.endTransaction();
        }

        return listingIsChanged;
    }

    private static Map<String, DocumentsRow> getObjectsWithCloudId(SQLiteDatabase db) {
        List<DocumentsRow> rows = readDocumentsRowsAndCloseCursor(db.query(DOCUMENT_OBJECTS, DocumentsRow.COLUMNS, "cloud_id IS NOT NULL", null, null, null, null, null));
        Map<String, DocumentsRow> result = new HashMap<>();
        for (DocumentsRow row : rows) {
            // When two rows share a cloud_id, the one read last replaces the other, so only one of
            // them takes part in the merge.
            result.put(row.cloudId, row);
        }
        return result;
    }

    private static Set<String> getAsins(List<KindleDoc> kindleDocs) {
        Set<String> setOfAsins = new HashSet<String>();
        for (KindleDoc doc : kindleDocs) {
            // Null or empty ASINs are left out of the set.
            if (!TextUtils.isEmpty(doc.getAsin())) {
                setOfAsins.add(doc.getAsin());
            }
        }
        return setOfAsins;
    }

    public void deleteObject(String objectId) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete(DOCUMENT_OBJECTS, "object_id = ?", new String[]{objectId});
    }

    private static boolean isDemoDoc(KindleDoc doc) {
        // Demo documents are recognized only by this fixed path fragment in the document id; a
        // null id is never a demo document.
        return doc.getId() != null && doc.getId().contains("/storage/emulated/0/Documents/");
    }

    public boolean putKindleDocObjects(Collection<KindleDoc> docs) {
        boolean docsAddedOrDeleted = false;

        if (dbIsLocked()) {
            return docsAddedOrDeleted;
        }

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Read once per call and applied to every sideloaded document inserted in this run.
        final boolean isAutoUploadEnabled = LegacyZicoApplication.getInstance().getSettings().isAutoUploadEnabled();

        final Collection<DocumentsRow> markedForUpdate = new HashSet<DocumentsRow>();
        final Collection<DocumentsRow> markedForDelete = new HashSet<DocumentsRow>();
        final HashMap<String, KindleDoc> markedForInsert = new HashMap<String, KindleDoc>();
        Cursor c = null;

        try {
            // Every supplied document starts as an insert candidate keyed by id, and a later
            // document with the same id replaces an earlier one. In demo mode only ids under the
            // demo path enter the map, so every other stored reader or sideload row ends up marked
            // for deletion below.
            for (final KindleDoc doc : docs) {
                if (demoManager.isDemo()) {
                    // In demo mode only look at the demo files from the device. all other docs are ignored
                    if (isDemoDoc(doc)) {
                        markedForInsert.put(doc.getId(), doc);
                    }
                } else {
                    markedForInsert.put(doc.getId(), doc);
                }
            }

            // Query to look for new, removed, or updated docs
            c = db.query(DOCUMENT_OBJECTS, DocumentsRow.COLUMNS, "type = ? OR type = ? ", new String[]{Source.READER_PDOC.getDbValue(), Source.SIDELOAD.getDbValue()}, null, null, null, null);

            if (c.getCount() != 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    // Returning here leaves cursor cleanup to the finally block and writes
                    // nothing, because the transaction has not begun yet.
                    if (dbIsLocked()) {
                        return docsAddedOrDeleted;
                    }

                    final DocumentsRow originalRow = new DocumentsRow(c);

                    // If the doc is in the db, check for updates
                    if (markedForInsert.containsKey(originalRow.objectId)) {
                        final KindleDoc doc = markedForInsert.get(originalRow.objectId);
                        markedForInsert.remove(originalRow.objectId);
                        final DocumentsRow newRow = createUpdatedDocumentsRow(doc, c);
                        if (!originalRow.equals(newRow)) {
                            markedForUpdate.add(newRow);
                        }
                    } else {
                        markedForDelete.add(originalRow);
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        //save kindle docs in to the database
        db.beginTransaction();
        try {
            ArrayList<DocumentsRow> rowsInserted = new ArrayList<>(markedForInsert.size());
            for (final KindleDoc doc : markedForInsert.values()) {
                // abort if the db got locked for cleanup
                if (dbIsLocked()) {
                    return docsAddedOrDeleted;
                }
                final DocumentsRow documentsRow = new DocumentsRow(doc);
                // New sideloaded documents are queued for upload only when auto-upload is on;
                // every other new row starts idle.
                documentsRow.uploadState = (isAutoUploadEnabled && documentsRow.isSideloaded()) ? UploadState.PENDING : UploadState.IDLE;
                final long newRowId = db.insert(DOCUMENT_OBJECTS, null, documentsRow.createContentValues());
                docsAddedOrDeleted = docsAddedOrDeleted || (newRowId >= 0);
                rowsInserted.add(documentsRow);
            }

            // for each kindle document row that needs updating, write it to the database
            for (final DocumentsRow documentsRow : markedForUpdate) {
                // abort if the db got locked for cleanup
                if (dbIsLocked()) {
                    return docsAddedOrDeleted;
                }
                db.update(DOCUMENT_OBJECTS, documentsRow.createContentValues(), "object_id = ?", new String[]{documentsRow.objectId});
            }

            // for each kindle document row that needs deleting, delete it from the database
            for (final DocumentsRow documentsRow : markedForDelete) {
                // abort if the db got locked for cleanup
                if (dbIsLocked()) {
                    return docsAddedOrDeleted;
                }
                db.delete(DOCUMENT_OBJECTS, "object_id=? ", new String[]{documentsRow.objectId});
            }

            // Only inserts and deletes affect the returned flag, not updates. Example: one stale
            // row and no new documents returns true, while only changed titles return false.
            docsAddedOrDeleted = docsAddedOrDeleted || (markedForDelete.size() > 0);

            db.setTransactionSuccessful();

            // Count how many side-loaded and non side-loaded docs were added
            int sideloadedCount = 0;
            int nonSideloadedCount = 0;
            for (DocumentsRow doc : rowsInserted) {
                if (doc.isSideloaded()) {
                    sideloadedCount++;
                } else {
                    nonSideloadedCount++;
                }
            }
            MetricsUtil.incrementMetricCount("NewSideloadedDocs", sideloadedCount);
            MetricsUtil.incrementMetricCount("NewKindleDocs", nonSideloadedCount);

            if (docsAddedOrDeleted) {
                LOG.debug("putKindleDocObjects: added: {}, deleted: {}, updated: {}", markedForInsert.size(), markedForDelete.size(), markedForUpdate.size());
            }
        } finally {
            db.endTransaction();
        }

        return docsAddedOrDeleted;
    }

    /*
     * add a file from local storage to the database
     */
    public DocumentsRowChange addLocalFile(File file, Source source) {
        LOG.debug("addLocalFile: file={}, source={}", file.getAbsolutePath(), source);

        DocumentsRowChange change = null;
        // The public entry points check the lock once and report NO_CHANGE when it is held. The
        // private overloads work against a given database handle, so setLocalFiles can run many of
        // them inside one transaction.
        if (dbIsLocked()) {
            LOG.warn("DB locked. Failed to add local file");
            change = DocumentsRowChange.NO_CHANGE;
        } else {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            change = addLocalFile(file, source, db);
        }
        return change;
    }

    /*
     * remove a file from local storage from the database
     */
    public DocumentsRowChange removeLocalFile(File file) {
        LOG.debug("removeLocalFile: file={}", file.getAbsolutePath());

        DocumentsRowChange change = null;
        if (dbIsLocked()) {
            LOG.warn("DB locked. Failed to remove local file");
            change = DocumentsRowChange.NO_CHANGE;
        } else {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            change = removeLocalFile(file, db);
        }
        return change;
    }

    /**
     * Update the last_touched and last_touched_action column of the specified file
     */
    public DocumentsRowChange touchLocalFile(File file, Source source, String action) {
        LOG.trace("touchLocalFile: file={}, source={}, touchAction=" + action, file.getAbsolutePath(), source);

        DocumentsRowChange change = null;
        if (dbIsLocked()) {
            LOG.warn("DB locked. Failed to touch local file");
            change = DocumentsRowChange.NO_CHANGE;
        } else {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // The row is found by path alone, but the update also requires a matching type. A
                // path stored under another source therefore updates nothing and yields NO_CHANGE.
                final DocumentsRow existingDocumentRow = findLocalFile(file, db);
                if (existingDocumentRow != null) {
                    final String filePath = file.getAbsolutePath();
                    // last_touched is set to the current wall-clock time in ms.
                    final long now = new Date().getTime();
                    final ContentValues cv = new ContentValues();
                    cv.put("last_touched", now);
                    cv.put("last_touched_action", action);
                    final int n = db.update(DOCUMENT_OBJECTS,
                                           cv, "local_path=? and " +
                                           "type=?",
                                           new String[] { filePath, source.getDbValue() });
                    // Marked successful even when no row was updated, because there is nothing to
                    // undo.
                    db.setTransactionSuccessful();
                    if (n == 0) {
                        LOG.warn("update failed");
                        change = DocumentsRowChange.NO_CHANGE;
                    } else {
                        change = new DocumentsRowChange(DocumentsRowChange.ChangeType.UPDATE, existingDocumentRow);
                    }
                } else {
                    change = DocumentsRowChange.NO_CHANGE;
                }
            } finally {
                db.endTransaction();
            }
        }
        return change;
    }

    /*
     * set files from local storage to the database
     * The source is web download or email attachment.
     */
    public List<DocumentsRowChange> setLocalFiles(List<File> files, Source source) {
        LOG.trace("setLocalFiles: files={}, source={}", Arrays.toString(files.toArray()), source);

        // Only these two sources may be replaced wholesale. Any other source throws
        // IllegalArgumentException before the database is touched.
        Preconditions.checkArgument(source == Source.WEB_DOWNLOAD || source == Source.EMAIL_ATTACHMENT);

        List<DocumentsRowChange> changes = null;
        if (dbIsLocked()) {
            LOG.warn("DB locked. Failed to set local files.");
            changes = DocumentsRowChange.NO_CHANGES;
        } else {
            changes = new LinkedList<DocumentsRowChange>();

            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            final List<DocumentsRowChange> list = changes;
            // On rollback the listener empties the change list, so callers never see changes for
            // writes that were discarded.
            db.beginTransactionWithListener(new SQLiteTransactionListener() {
                @Override
                public void onBegin() {
                }

                @Override
                public void onCommit() {
                }

                @Override
                public void onRollback() {
                    LOG.warn("setLocalFiles: rolling back!");
                    list.clear();
                }
            });
            try {
                // Example: stored rows for this source at /a and /b, with files /b and /c, removes
                // /a; addLocalFile then leaves /b as it is or updates its size, and inserts /c.
                final Set<String> newPaths = new HashSet<String>();
                for (File file: files) {
                    String path = file.getAbsolutePath();
                    newPaths.add(path);
                }
                List<DocumentsRow> existingDocuments = getDocumentsBySource(source, db);
                for (DocumentsRow doc: existingDocuments) {
                    // Rows of this source whose path is missing from the new list are removed, or
                    // turned cloud-only when a cloud copy exists.
                    boolean keep = newPaths.contains(doc.localPath);
                    if (!keep) {
                        File file = new File(doc.localPath);
                        DocumentsRowChange change = removeLocalFile(file, db);
                        changes.add(change);
                    }
                }

                for (File file: files) {
                    DocumentsRowChange change = addLocalFile(file, source, db);
                    changes.add(change);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return changes;
    }

    public Cursor getDocumentsCursor(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // The uri argument is not used. The caller owns the returned cursor and must close it.
        return db.query(DOCUMENT_OBJECTS, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public DocumentsRow getDocument(final String objectId) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return getDocument(db, objectId);
    }

    private DocumentsRow getDocument(final SQLiteDatabase db, final String objectId) {
        Cursor c = null;
        try {
            // Only the first matching row is returned; no match gives null.
            c = db.query(DOCUMENT_OBJECTS, DocumentsRow.COLUMNS, "object_id = ?", new String[]{objectId}, null, null, null, null);
            if (c.getCount() != 0) {
                c.moveToFirst();
                return new DocumentsRow(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    public Iterable<DocumentsRow> getDocuments(final Iterable<String> objectIds) {
        // The where clause and its arguments are built by QueryParts from the ids, so the ids are
        // passed as where arguments rather than inlined.
        final QueryParts queryParts = QueryParts.builder()
                .addDisjunctiveClause("object_id", QueryParts.Operator.EQUALS, Iterables.toArray(objectIds, String.class)).build();

        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final Cursor cursor = db.query(DOCUMENT_OBJECTS, DocumentsRow.COLUMNS, queryParts.whereClause, queryParts.whereArgs, null, null, null, null);

        return readDocumentsRowsAndCloseCursor(cursor);
    }

    @Override
    public int getCloudDriveDocsCount() {
        Cursor c = null;

        try {
            // Counts cloud-linked rows other than folders. count(*) always yields one row, so the
            // fallback of 0 covers only an empty cursor.
            String str = "select count(*) from " + DOCUMENT_OBJECTS + " where cloud_id IS NOT NULL " + " AND type!='" + Source.CLOUD_FOLDER.getDbValue() + "' ";

            c = mOpenHelper.getReadableDatabase().rawQuery(str, null);

            if (c.getCount() != 0) {
                c.moveToFirst();
                return c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return 0;
    }

    @Override
    public long getCloudDriveDocsMostRecent() {
        Cursor c = null;

        try {
            // Latest last_modified among all cloud-linked rows, folders included, unlike the count
            // above.
            String str = "select max(last_modified) from " + DOCUMENT_OBJECTS + " where cloud_id IS NOT NULL";

            c = mOpenHelper.getReadableDatabase().rawQuery(str, null);

            if (c.getCount() != 0) {
                c.moveToFirst();
                return c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return 0;
    }

    @Override
    public long getCloudDriveFoldersMostRecent() {
        Cursor c = null;

        try {
            // The same maximum, restricted to folder rows.
            String str = "select max(last_modified) from " + DOCUMENT_OBJECTS
                    + " where type='" + Source.CLOUD_FOLDER.getDbValue() + "'";

            c = mOpenHelper.getReadableDatabase().rawQuery(str, null);

            if (c.getCount() != 0) {
                c.moveToFirst();
                return c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return 0;
    }

    @Override
    public boolean isDocFolder(final String objectId) {
        Cursor c = null;
        try {
            c = mOpenHelper.getReadableDatabase().query(DOCUMENT_OBJECTS, new String[] { "type" }, "object_id = ?", new String[] { objectId }, null, null, null, null);
            if (c.getCount() != 0) {
                c.moveToFirst();
                String dbValue = c.getString(0);
                // Maps the type column back to a Source. A missing row reports false rather than
                // raising an error.
                Source docSource = Source.fromDbValue(dbValue);

                return docSource == Source.CLOUD_FOLDER;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return false;
    }

    @Override
    public void markAsPendingToUpload(Iterable<? extends DocsListingObject> docs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("upload_state", UploadState.PENDING.getDbValue());
            StringBuilder idSb = new StringBuilder();
            List<String> idArgs = new ArrayList<>();
            for (DocsListingObject doc : docs) {
                // Builds one placeholder per document. Example: three documents give object_id IN
                // (?,?,?) with their ids as the arguments.
                idSb.append(idSb.length() > 0 ? ",?" : "?");
                idArgs.add(String.valueOf(doc.getObjectId()));
            }
            db.update(DOCUMENT_OBJECTS, cv, "object_id IN (" + idSb.toString() + ")", idArgs.toArray(new String[0]));
        }
    }

    @Override
    public int markDeviceDocsAsPendingToUpload() {
        int n = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("upload_state", UploadState.PENDING.getDbValue());
            // Device-only rows of the auto-upload sources become pending whatever their current
            // state. The returned count is the number of rows changed.
            n = db.update(DOCUMENT_OBJECTS, cv,
                    "type IN (" + getInClauseListForAutoUpload() + ")"
                            + " AND location = ? ",
                    new String[] {DocumentLocation.DEVICE.getDbValue()});
            LOG.trace("{} UploadState.IDLE files were marked as UploadState.PENDING", n);
        }
        return n;
    }

    /*
     * Some uploads may terminate without updating the upload state.
     * Reset pending device uploads to idle to avoid an upload hang.
     */
    @Override
    public void markNewUploadsAsIdle() {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("upload_state", UploadState.IDLE.getDbValue());
            // Only pending rows still located solely on the device are reset; rows at other
            // locations keep their state.
            int n = db.update(DOCUMENT_OBJECTS, cv,
                    "upload_state = ?"
                            + " AND location = ? ",
                    new String[] {UploadState.PENDING.getDbValue(), DocumentLocation.DEVICE.getDbValue()});
            LOG.trace("{} UploadState.PENDING files were marked as UploadState.IDLE", n);
        }
    }

    public String getRootObjectIdFromDocuments() {
        String objectId = null;
        Cursor c = null;

        try {
            // The root folder is a folder row with no parent. If several exist, the first one
            // returned wins; if none exist, the result is null.
            String whereClause = "parent_object_id is null and type = ?";
            String[] whereArgs = new String[] { Source.CLOUD_FOLDER.getDbValue() };
            c = mOpenHelper.getReadableDatabase().query(DOCUMENT_OBJECTS, new String[] { "object_id" }, whereClause, whereArgs, null, null, null, null);

            if (c.getCount() != 0) {
                c.moveToFirst();
                int index = c.getColumnIndex("object_id");
                objectId = c.getString(index);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return objectId;
    }

    public void convertToDeviceOnly(String objectId) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("location", DocumentLocation.DEVICE.getDbValue());
        // The cast selects the String overload of ContentValues.put, so SQL NULL is stored in
        // cloud_id.
        cv.put("cloud_id", (String) null);
        db.update(DOCUMENT_OBJECTS, cv, "object_id = ?", new String[] { objectId });
    }

    public void setDocumentsLocalPath(String objectId, String localPath) {
        // The current row decides the new location: a device-only row stays DEVICE, and any other
        // row becomes CLOUD_DEVICE because a local file now exists. The row is also flagged new,
        // with pinned as its last action.
        final DocumentsRow row = getDocument(objectId);
        if (row == null) {
            LOG.trace("WARNING! setDocumentsLocalPath: no document found to set local path: {}", localPath);
            return;
        }
        final ContentValues cv = new ContentValues();
        cv.put("local_path", localPath);
        cv.put("last_touched_action", "pinned");
        cv.put("is_new", true);
        if (row.isDeviceOnly()) {
            cv.put("location", DocumentLocation.DEVICE.getDbValue());
        } else {
            cv.put("location", DocumentLocation.CLOUD_DEVICE.getDbValue());
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        db.update(DOCUMENT_OBJECTS, cv, "object_id = ?", new String[] { objectId });
    }

    public void setDocumentsError(String objectId, DocumentsError valueToSet) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("error", valueToSet.getErrorCode());

        db.update(DOCUMENT_OBJECTS, cv, "object_id = ?", new String[] { objectId });

        // After the write, observers of the documents URI and listeners on the event dispatcher
        // are told, so listings pick up the new error flag.
        mContext.getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);

        ZicoEventDispatcher.getInstance().fireDocumentErrorFlagUpdate(objectId, valueToSet);
    }

    public void clearDocumentsError(String objectId) {
        // Storing DocumentsError.None goes through the same write-and-notify path as any other
        // error value.
        setDocumentsError(objectId, DocumentsError.None);
    }

    public void setDocOpenedTime(DocsListingObject doc, Date date) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("last_touched", date.getTime());
        cv.put("last_touched_action", "opened");
        if (doc instanceof KindleDocItem) {
            // For Kindle doc, we do not set "is_new" as false when it is marked as read. (downloaded once).
            cv.put("not_new_override", true);
        } else {
            // For cloud doc, we mark the file as is_new = false when it is marked as read (downloaded once).
            cv.put("is_new", false);
        }
        db.update(DOCUMENT_OBJECTS, cv, "object_id = ?", new String[]{doc.getObjectId()});
    }

    public void setDocSize(String objectId, long size) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("size", size);
        db.update(DOCUMENT_OBJECTS, cv, "object_id = ?", new String[]{ objectId });
    }

    public boolean isLibraryEmpty(final SourceGroup source, final Location location) {
        Cursor c = null;
        try {
            // Source and location values are inlined as quoted lists. The limit of 1 stops at the
            // first match, since only emptiness matters.
            final String sourceFilter = TextFormatter.joinQuoted(source.dbSources, ",");
            final String locationFilter
                    = TextFormatter.joinQuoted(location.getDbLocation(), ",");
            c = mOpenHelper.getReadableDatabase().query(DOCUMENT_OBJECTS,
                    new String[] { "object_id" },
                    "original_type in (" + sourceFilter + ") and location in (" + locationFilter + ")", null, null, null, null, "1");
            return c.getCount() == 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean isLibraryEmpty() {
        Cursor c = null;
        try {
            // Any non-folder row makes the library non-empty.
            final String whereClause = "(type != ? )";
            c = mOpenHelper.getReadableDatabase().query(DOCUMENT_OBJECTS,
                    new String[] { "object_id" },
                    whereClause,
                    new String[] { Source.CLOUD_FOLDER.getDbValue() }, null, null, null, "1");
            return c.getCount() == 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /*
     * inserts a row for the local file, or updates its size if it is already present
     */
    private DocumentsRowChange addLocalFile(File file, Source source, SQLiteDatabase db) {
        DocumentsRow existingDocumentRow = findLocalFile(file, db);
        DocumentsRowChange change = null;
        if (existingDocumentRow != null) {
            // A path that is already stored is compared by size only. An equal size leaves the row
            // alone; a different size is written back and reported as an UPDATE.
            if (existingDocumentRow.size == file.length()) {
                LOG.debug("Local file already present and have the same size, skipping: {}", file);
                change = DocumentsRowChange.NO_CHANGE;
            } else {
                LOG.debug("Local file already present but have different size, updating: {}, size before: {}, size after: {}", file, existingDocumentRow.size, file.length());
                existingDocumentRow.size = file.length();
                ContentValues cv = new ContentValues();
                cv.put("size", existingDocumentRow.size);
                db.update(DOCUMENT_OBJECTS, cv, "object_id = ?", new String[] { existingDocumentRow.objectId });
                change = new DocumentsRowChange(DocumentsRowChange.ChangeType.UPDATE, existingDocumentRow);
            }
        } else {
            final DocumentsRow documentsRow = new DocumentsRow(file, source, true);
            final long insert = db.insert(DOCUMENT_OBJECTS, null, documentsRow.createContentValues());
            // A failed insert (-1) is logged and reported as NO_CHANGE, so callers do not get a
            // CREATE for a row that does not exist.
            if (insert == -1) {
                LOG.error("Failed to insert new row: {}", documentsRow);
                change = DocumentsRowChange.NO_CHANGE;
            } else {
                LOG.debug("Local file {} inserted w/ id {}", file, insert);
                change = new DocumentsRowChange(DocumentsRowChange.ChangeType.CREATE, documentsRow);
            }
        }
        return change;
    }

    private DocumentsRowChange removeLocalFile(File file, SQLiteDatabase db) {
        LOG.debug("removeLocalFile: file={}", file.getAbsolutePath());

        final DocumentsRow row = findLocalFile(file, db);
        DocumentsRowChange change;
        if (row == null) {
            LOG.trace("No document row found by path: {}", file.getAbsolutePath());
            // An unknown path yields a NONE change with no row instead of throwing.
            change = new DocumentsRowChange(DocumentsRowChange.ChangeType.NONE, null);
        } else {
            change = convertToCloudOnlyOrRemove(db, row);
        }

        return change;
    }

    private DocumentsRowChange convertToCloudOnlyOrRemove(SQLiteDatabase db, DocumentsRow row) {
        LOG.trace("convertToCloudOnlyOrRemove: {}", row);
        Preconditions.checkNotNull(row, "DocumentRow must not be NULL!");

        DocumentsRowChange change;
        // Rows with no cloud copy are deleted outright and reported as DELETE.
        if (row.location.isDeviceOnly()) {
            db.delete(DOCUMENT_OBJECTS, "object_id=? ", new String[] { row.objectId });
            LOG.debug("migrateToCloudOnlyOrRemove: row is removed! ObjectId:  {}, name: {}", row.objectId, row.name);
            change = new DocumentsRowChange(DocumentsRowChange.ChangeType.DELETE, row);
        } else {
            final String oldObjectId = row.objectId;

            // A sideloaded row that becomes cloud-only takes its cloud id as both object id and
            // _id.
            if (row.isSideloaded()) {
                LOG.trace("Assigning new objectId for cloud only sideloaded document! Old id: {}, new id: {}", row.objectId, row.cloudId);
                row.objectId = row.cloudId;
                row.id = row.cloudId;
            }

            // Reader-document rows keep their source; every other source becomes a plain cloud
            // file.
            if (row.source != Source.READER_PDOC) {
                row.source = Source.CLOUD_FILE;
            }
            row.location = DocumentLocation.CLOUD;

            row.localPath = null;

            final ContentValues cv = new ContentValues();
            cv.put("type", row.source.getDbValue());
            cv.put("location", row.location.getDbValue());
            cv.put("local_path", row.localPath);
            cv.put("object_id", row.objectId);
            cv.put("_id", row.id);

            // The update is keyed by the old object id, because object_id itself may be rewritten
            // in the same statement.
            db.update(DOCUMENT_OBJECTS, cv, "object_id = ?", new String[] {oldObjectId});
            LOG.debug("migrateToCloudOnlyOrRemove: row is updated to cloud-only! ObjectId:  {}, name: {}", row.objectId, row.name);
            change = new DocumentsRowChange(DocumentsRowChange.ChangeType.UPDATE, row);
        }

        return change;
    }

    public DocumentsRowChange convertToCloudOnlyOrRemove(String objectId) {
        // Public variant that loads the row first. An unknown id yields NO_CHANGE without opening
        // a writable database.
        DocumentsRow row = getDocument(objectId);
        if (row == null) {
            LOG.trace("convertToCloudOnlyOrRemove: document not found: {}", objectId);
            return DocumentsRowChange.NO_CHANGE;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        return convertToCloudOnlyOrRemove(db, row);
    }

    private DocumentsRow findLocalFile(File file, SQLiteDatabase db) {
        final String filePath = file.getAbsolutePath();

        // A limit of 1 takes the first row for the path; rows of any type match.
        final Cursor c = db.query(DOCUMENT_OBJECTS, null, "local_path=? ",
                                  new String[] { filePath }, null, null, null, "1");
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                return new DocumentsRow(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    private List<DocumentsRow> getDocumentsBySource(Source source, SQLiteDatabase db) {
        // A null projection reads all columns. setLocalFiles uses this to list every row of one
        // source.
        final Cursor c = db.query(DOCUMENT_OBJECTS, null, "type=?",
                new String[] { source.getDbValue() }, null, null, null);
        return readDocumentsRowsAndCloseCursor(c);
    }

    private static List<DocumentsRow> readDocumentsRowsAndCloseCursor(final Cursor cursor) {
        return readDocumentsRowsAndCloseCursor(cursor, Integer.MAX_VALUE);
    }

    private static List<DocumentsRow> readDocumentsRowsAndCloseCursor(final Cursor cursor, final int nRow) {
        try {
            final List<DocumentsRow> result = new LinkedList<DocumentsRow>();
            // Stops after nRow rows; the Integer.MAX_VALUE passed by the one-argument overload
            // means read everything. The cursor is closed in every case, so callers must not reuse
            // it.
            while (cursor.moveToNext() && result.size() < nRow) {
                final DocumentsRow row = new DocumentsRow(cursor);
                result.add(row);
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** get most recent files across downloaded/sideloaded/web-downloaded/emailed */
    public List<DocumentsRow> getMostRecentFiles(final int nItem) {
        final QueryParts queryParts = QueryParts.builder()
                .addDisjunctiveClause("type", QueryParts.Operator.EQUALS, SourceGroup.ALL_DOCS.dbSources)
                .build();
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Newest last_touched first, with object_id as a tiebreaker so equal times keep a stable
        // order. Example: nItem 5 returns at most five rows.
        final Cursor c = db.query(DOCUMENT_OBJECTS, DocumentsRow.COLUMNS, queryParts.whereClause, queryParts.whereArgs, null, null,
                                  "last_touched desc, " +
                                  "object_id ASC"
                                  );
        return readDocumentsRowsAndCloseCursor(c, nItem);
    }

    /**
     * Matches new cloud objects uploaded from this installation to device-only rows that are not
     * yet linked, so one document is not listed twice.
     */
    private static class CloudWithLocalLinkHelper {
        private final SQLiteDatabase db;
        private final String appId;
        /**
         * Built on first use from the upload-eligible device-only rows and keyed by name. With
         * duplicate names, the last row read is kept.
         */
        private Map<String, DocumentsRow> localDocsByName = null;

        public CloudWithLocalLinkHelper(SQLiteDatabase db) {
            this.db = db;
            this.appId = LegacyZicoApplication.getInstance().getSettings().getApplicationInstallationId();
        }

        public DocumentsRow findLocalCopy(CloudDriveObject object) {
            DocumentsRow documentsRow;
            // Objects whose original device id differs from this installation's id are never
            // linked.
            if (!appId.equals(object.getOriginalDeviceId())) {
                documentsRow = null;
            } else {
                if (localDocsByName == null) {
                    localDocsByName = new HashMap<String, DocumentsRow>();
                    List<DocumentsRow> rows = getDeviceOnlyObjectsEligibleForUpload(db);
                    for (DocumentsRow row : rows) {
                        localDocsByName.put(row.name, row);
                    }
                }

                // check if cloud-drive object metadata matches one of the local, non-linked objects
                documentsRow = localDocsByName.get(object.getOriginalFileName());
                // A match needs the cloud object's original file name and original source to equal
                // the row's name and source.
                if (documentsRow != null && documentsRow.source == object.getOriginalSource()) {
                    long size = documentsRow.size;

                    // For reader-app docs take the size of the actual file
                    if (documentsRow.source.isProducedByReaderApp()) {
                        // For reader-app documents, the stored size is replaced by the size of the
                        // file at the path LegacyCmsAdapter returns, when there is one.
                        String localPath = LegacyCmsAdapter.getLocalPathForReaderDoc(documentsRow.objectId);
                        if (localPath != null) {
                            size = new File(localPath).length();
                        }
                    }

                    // A size mismatch rejects the match. Example: a local 10,240-byte row and a
                    // 10,241-byte cloud object are treated as different documents.
                    if (size != object.getSize()) {
                        documentsRow = null;
                    } else {
                        LOG.debug("Linking local document with cloud version. Object id: {}, cloud id: {}", documentsRow.objectId, documentsRow.cloudId);
                        // Linking changes only the returned row object; putCloudDriveDocObjects
                        // writes it through its update loop.
                        documentsRow.cloudId = object.getObjectId();
                        documentsRow.location = DocumentLocation.CLOUD_DEVICE;
                        documentsRow.parentObjectId = object.getParentObjectId();
                        if (!documentsRow.source.isProducedByReaderApp()) {
                            documentsRow.name = object.getName();
                            documentsRow.sortableName = DocumentsRow.createSortableTitle(object.getSortName(), documentsRow.name);
                        }    // Reader-app docs keep their original title
                    }
                } else {
                    documentsRow = null;
                }
            }
            return documentsRow;
        }
    }

    /**
     * Template for reading one column of the first row that matches a single equality filter.
     * Subclasses supply getResult, which is called only when at least one row exists, with the
     * cursor on that row.
     */
    public abstract class GetFieldOp<T> {
        final String resultFieldName;
        final String filterFieldName;
        final String filterFieldValue;

        GetFieldOp(String resultFieldName, String filterFieldName, String filterFieldValue) {
            this.resultFieldName = resultFieldName;
            this.filterFieldName = filterFieldName;
            this.filterFieldValue = filterFieldValue;
        }

        abstract T getResult(Cursor cursor);

        T execute() {
            Cursor c = null;
            try {
                // Field names are concatenated into the query, while the filter value is bound as
                // an argument.
                c = mOpenHelper.getReadableDatabase().query(DOCUMENT_OBJECTS,
                        new String[]{ resultFieldName },
                        filterFieldName + " = ?", new String[]{filterFieldValue}, null, null, null);
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    return getResult(c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return null;
        }
    }

    private static class DatabaseOpenHelper extends SQLiteOpenHelper {
        /**
         * Locale last applied to the database; null until the first open.
         */
        private Locale currentLocale = null;
        /**
         * Raising this number makes the next open run onUpgrade with the old number; lowering it
         * triggers onDowngrade.
         */
        private static final int DATABASE_VERSION = 50;
        private final BackupManager backupManager;

        public DatabaseOpenHelper(Context context, BackupManager backupManager) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.backupManager = backupManager;
        }

        private Locale getCurrentLocale() {
            return currentLocale;
        }

        private void setDbLocale(final SQLiteDatabase db) {
            currentLocale = Locale.getDefault();
            db.setLocale(currentLocale);
        }

        private void setDbLocale() {
            final SQLiteDatabase db = getWritableDatabase();
            setDbLocale(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Applied on every open, so localized collation follows the current default locale.
            setDbLocale(db);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Fresh installs get this schema directly and never run onUpgrade. _id is the primary
            // key, while object_id and cloud_id are only indexed.
            db.execSQL("create table " + DOCUMENT_OBJECTS
                    + " (_id text"
                    + ",type text"
                    + ",original_type text"
                    + ",name text"
                    + ",sortable_name text"
                    + ",object_id text"
                    + ",cloud_id text"
                    + ",sync_id text"
                    + ",parent_object_id text"
                    + ",extension text"
                    + ",mime_type text"
                    + ",local_path text"
                    + ",download_state text"
                    + ",last_touched integer"
                    + ",last_touched_action text"
                    + ",last_modified integer"
                    + ",service_version integer"
                    + ", local_modified integer"
                    + ", is_new integer"
                    + ",author text"
                    + ",read_progress integer"
                    + ",error integer"
                    + ",error_message integer"
                    + ",error_title integer"
                    + ",location text"
                    + ",folder_sort_key integer"
                    + ",not_new_override integer"
                    + ",asin text" + ",size integer"
                    + ",upload_state integer" + ",primary key (_id)"
                    + ")"
            );
            db.execSQL("create index i_doc_type on " + DOCUMENT_OBJECTS + " (type)");
            db.execSQL("create index i_doc_original_type on " + DOCUMENT_OBJECTS + " (original_type)");
            // Indexes declared with COLLATE LOCALIZED support title sorting in the locale set
            // through setDbLocale.
            db.execSQL("create index i_doc_sortable_name_intl on " + DOCUMENT_OBJECTS + " (sortable_name COLLATE LOCALIZED, object_id)");
            db.execSQL("create index i_doc_object_id on " + DOCUMENT_OBJECTS + " (object_id)");
            db.execSQL("create index i_doc_cloud_id on " + DOCUMENT_OBJECTS + " (cloud_id)");
            db.execSQL("create index i_doc_parent_object_id on " + DOCUMENT_OBJECTS + " (parent_object_id)");
            db.execSQL("create index i_doc_extension_intl on " + DOCUMENT_OBJECTS + " (extension, sortable_name COLLATE LOCALIZED, object_id)");
            db.execSQL("create index i_doc_last_touched on " + DOCUMENT_OBJECTS + " (last_touched)");
            db.execSQL("create index i_doc_last_modified on " + DOCUMENT_OBJECTS + " (last_modified)");
            db.execSQL("create index i_doc_location on " + DOCUMENT_OBJECTS + " (location)");
            db.execSQL("create index i_doc_folder_sort_intl on " + DOCUMENT_OBJECTS + " (folder_sort_key, sortable_name COLLATE LOCALIZED, object_id)");
            db.execSQL("create index i_doc_upload_state on " + DOCUMENT_OBJECTS + " (upload_state)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
            // Steps are cumulative: each runs when oldVer is below its threshold. Example:
            // upgrading from 44 runs the 45, 46, 48, 49 and 50 steps, in that order.
            LOG.debug("onUpgrade: oldVersion: {}, newVersion: {}", oldVer, newVer);

            // versions this old are rebuilt from scratch
            if (oldVer < 31) {
                dropAll(db);
                recreate(db);
            } else {
                // drop deprecated table document_sync_status
                if (oldVer < 35) {
                    db.execSQL("drop table if exists " + DEPRECATED_DOCUMENTS_SYNC_STATUS);
                }
                // drop deprecated table cloud_drive_objects
                if (oldVer < 36) {
                    db.execSQL("drop table if exists " + DEPRECATED_CLOUD_DRIVE_OBJECTS_TABLE);
                }
                // added not_new_override field to doc_objects (mechanism for knowing that a kindle-now doc was already fetched and thus is not new)
                if (oldVer < 37) {
                    db.execSQL("alter table " + DOCUMENT_OBJECTS + " add column not_new_override integer");
                }
                // added pending_last_touched field in doc_objects (last touched timestamp for kindle doc where doc is not fetched yet)
                if (oldVer < 39) {
                    db.execSQL("alter table " + DOCUMENT_OBJECTS + " add column pending_last_touched integer");
                }
                if (oldVer < 40) {
                    db.execSQL("create index i_doc_sortable_name_intl on " + DOCUMENT_OBJECTS + " (sortable_name COLLATE LOCALIZED, object_id)");
                    db.execSQL("create index i_doc_folder_sort_intl on " + DOCUMENT_OBJECTS + " (folder_sort_key, sortable_name COLLATE LOCALIZED, object_id)");
                    db.execSQL("create index i_doc_extension_intl on " + DOCUMENT_OBJECTS + " (extension, sortable_name COLLATE LOCALIZED, object_id)");
                    db.execSQL("drop index if exists i_doc_sortable_name");
                    db.execSQL("drop index if exists i_doc_folder_sort_key");
                    db.execSQL("drop index if exists i_doc_extension");
                }
                if (oldVer < 43) {
                    db.execSQL("alter table " + DOCUMENT_OBJECTS + " add column asin text");
                }
                if (oldVer < 44) {
                    db.execSQL("alter table " + DOCUMENT_OBJECTS + " add column size integer");
                }
                if (oldVer < 45) {
                    db.execSQL("update " + DOCUMENT_OBJECTS + " set type='" + Source.SIDELOAD.getDbValue() + "' where object_id like 'SDLDID0>%'");
                }
                if (oldVer < 46) {
                    db.execSQL("alter table  " + DOCUMENT_OBJECTS + " add column service_version INTEGER");
                    db.execSQL("alter table  " + DOCUMENT_OBJECTS + " add column local_modified INTEGER");
                    // The copy runs only if the older table still exists. The drops below use if
                    // exists, so they also succeed when it is missing.
                    if (tableExists(db, "opened_files")) {
                        // carry over entries from the opened files table
                        db.execSQL("update " + DOCUMENT_OBJECTS + " set local_path = (select local_path from opened_files where opened_files.object_id = "
                                + DOCUMENT_OBJECTS + ".object_id) where local_path is null");
                        db.execSQL("update " + DOCUMENT_OBJECTS + " set service_version = (select service_version from opened_files where opened_files.object_id = "
                                + DOCUMENT_OBJECTS + ".object_id)");
                        db.execSQL("update " + DOCUMENT_OBJECTS + " set local_modified = (select local_modified from opened_files where opened_files.object_id = "
                                + DOCUMENT_OBJECTS + ".object_id)");
                    }
                    // also drop other tables created for previous features
                    db.execSQL("drop table if exists pinned_objects");
                    db.execSQL("drop table if exists files_to_pin");
                    db.execSQL("drop table if exists opened_files");
                }
                if (oldVer < 48) {
                    // drop deprecated serialized values table
                    db.execSQL("drop table if exists " + DEPRECATED_SERIALIZED_VALUES);
                }

                if (oldVer < 49) {
                    // Refactoring to support multiple device content types
                    db.execSQL("alter table  " + DOCUMENT_OBJECTS + " add column original_type TEXT");
                    // original_type is seeded from type before type is rewritten, so it keeps the
                    // pre-upgrade value.
                    db.execSQL("update  " + DOCUMENT_OBJECTS + " set original_type = type");
                    // Change types for inconsistency
                    db.execSQL("update  " + DOCUMENT_OBJECTS + " set type = '" + Source.CLOUD_FILE.getDbValue() + "' WHERE original_type='file_pdoc'");
                    db.execSQL("update  " + DOCUMENT_OBJECTS + " set original_type = '" + Source.READER_PDOC.getDbValue() + "' WHERE original_type='file_pdoc'");

                    db.execSQL("alter table  " + DOCUMENT_OBJECTS + " add column cloud_id TEXT");
                    // Cloud file and folder rows get their object id as cloud id, which is how
                    // getObjectsWithCloudId finds them after the upgrade.
                    db.execSQL("update  " + DOCUMENT_OBJECTS + " set cloud_id = object_id where "
                                    + "type = '" + Source.CLOUD_FILE.getDbValue() + "' OR type = '" + Source.CLOUD_FOLDER.getDbValue() + "'");

                    db.execSQL("alter table  " + DOCUMENT_OBJECTS + " add column upload_state TEXT");
                    db.execSQL("update  " + DOCUMENT_OBJECTS + " set upload_state = '" + UploadState.PENDING.getDbValue() + "'");
                    db.execSQL("update  " + DOCUMENT_OBJECTS + " set upload_state = '" + UploadState.IDLE.getDbValue() + "'");

                    db.execSQL("create index i_doc_original_type on " + DOCUMENT_OBJECTS + " (original_type)");
                    db.execSQL("create index i_doc_upload_state on " + DOCUMENT_OBJECTS + " (upload_state)");
                    db.execSQL("create index i_doc_cloud_id on " + DOCUMENT_OBJECTS + " (cloud_id)");

                    db.execSQL("drop table if exists files_to_upload");
                }

                if (oldVer < 50) {
                    // The sync_id is used to determine if a docs listing item has been updated locally
                    // If the sync_id is different to that of the docs listing item then the docs listing item
                    // wins and is updated in the database.
                    LOG.debug("Upgrading DB from version: {} to version: {}", oldVer, newVer);
                    db.execSQL("alter table  " + DOCUMENT_OBJECTS + " add column sync_id TEXT");
                    // Set an initial value so it matches the object id.
                    db.execSQL("update  " + DOCUMENT_OBJECTS + " set sync_id = object_id");
                }
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any downgrade discards every row and rebuilds the latest schema.
            dropAll(db);
            recreate(db);
        }

        private boolean tableExists(SQLiteDatabase database, String tableName) {
            // Returns false for null arguments or a closed database instead of querying.
            if (tableName == null || database == null || !database.isOpen()) {
                return false;
            }
            // Looks the name up in sqlite_master, with the type and name passed as bound
            // arguments.
            Cursor cursor = database.rawQuery(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
            try {
                if (!cursor.moveToFirst()) {
                    return false;
                }
                int count = cursor.getInt(0);
                return count > 0;
            }
            finally {
                cursor.close();
            }
        }

        private void dropAll(final SQLiteDatabase db) {
            db.execSQL("drop table if exists " + DOCUMENT_OBJECTS);
        }

        private void recreate(final SQLiteDatabase db) {
            onCreate(db);
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            // notify that the data in the DB changed, so auto backup can backup the data
            backupManager.dataChanged();
            // The notification fires on every call, whether or not a write follows; setDbLocale,
            // for example, triggers it too.
            return super.getWritableDatabase();
        }
    }
}
