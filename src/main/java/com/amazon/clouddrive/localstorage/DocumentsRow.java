/*
 * Holds one Documents table row and converts it between a database Cursor, the cloud, Kindle and
 * local-file source objects, and ContentValues for writing. Each source constructor fills only the
 * fields that source knows and leaves the rest at Java defaults. The location string, one of
 * device, cloud or cloud-device, drives the isCloud and isDevice checks. The type string selects
 * which listing object createDocsListingObject builds. equals and hashCode cover the same 24
 * fields, so rows read back from the database can be compared by value.
 */
package com.amazon.clouddrive.localstorage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveFolder;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.clouddrive.util.HashBuilder;
import com.amazon.zico.Constants;
import com.amazon.zico.Utils;
import com.amazon.zico.i18n.I18nAdapter;
import com.amazon.zico.pdocs.KindleDoc;
import com.amazon.zico.viewadapter.DocsListingObject;
import com.amazon.zico.viewadapter.KindleDocItem;
import com.amazon.zico.viewadapter.LocalFileViewAdapter;
import com.google.common.io.Files;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * A class representing the columns and values contained in one Documents table row.
 * <p/>
 * This class facilitates serialization and deserialization of rows and abstracts what would be less
 * human readable ContentValues.
 */
public class DocumentsRow {

    /*
     * Download states
     */
    public static final String DOWNLOAD_STATE_IDLE = "idle";
    /**
     * Stored in the DOWNLOAD_STATE column: cloud rows start idle and local-file rows start at
     * success. Other states are set outside this class.
     */
    public static final String DOWNLOAD_STATE_QUEUED = "queued";
    public static final String DOWNLOAD_STATE_STARTED = "started";
    public static final String DOWNLOAD_STATE_RUNNING = "running";
    public static final String DOWNLOAD_STATE_SUCCESS = "success";
    public static final String DOWNLOAD_STATE_FAIL_RETRYABLE = "fail_retryable";
    public static final String DOWNLOAD_STATE_FAIL = "fail";

    public static final Logger LOG = Utils.getLogger(DocumentsRow.class);

    // sort keys: folders before files
    public static final int FOLDER_SORT_KEY_FOLDER = 1;

    /**
     * Folders get 1 and files get 2, so sorting ascending on this column puts folders above files.
     */
    public static final int FOLDER_SORT_KEY_FILE = 2;

    /* column names */

    public static final String _ID = "_id";

    public static final String PARENT_OBJECT_ID = "parent_object_id";

    public static final String OBJECT_ID = "object_id";

    // file/folder/web_download/email_attachment/pdoc
    public static final String TYPE = "type";

    public static final String NAME = "name";

    public static final String SORTABLE_NAME = "sortable_name";

    public static final String CLOUD_PATH = "cloud_path";

    public static final String MIME_TYPE = "mime_type";

    public static final String LOCAL_PATH = "local_path";

    public static final String EXTENSION = "extension";

    public static final String LAST_TOUCHED = "last_touched";

    public static final String LAST_TOUCHED_ACTION = "last_touched_action";

    public static final String PENDING_LAST_TOUCHED = "pending_last_touched";

    public static final String LAST_MODIFIED = "last_modified";

    public static final String IS_NEW = "is_new";

    public static final String LOCATION = "location";

    public static final String AUTHOR = "author";

    public static final String READ_PROGRESS = "read_progress";

    public static final String ERROR = "error";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String ERROR_TITLE = "error_title";

    public static final String FOLDER_SORT_KEY = "folder_sort_key";

    public static final String DOWNLOAD_STATE = "download_state";

    public static final String NOT_NEW_OVERRIDE = "not_new_override";

    public static final String SIZE = "size";

    public static final String ASIN = "asin";

    /* location e.g. on disk vs on cloud */

    public static final String LOCATION_DEVICE = "device";

    public static final String LOCATION_CLOUD = "cloud";

    public static final String LOCATION_CLOUD_DEVICE = "cloud-device";

    /* document type */

    public static final String TYPE_FILE = "file";

    public static final String TYPE_FOLDER = "folder";

    public static final String TYPE_PDOC = "pdoc";

    public static final String TYPE_WEB_DOWNLOAD = "web_download";

    public static final String TYPE_EMAIL_ATTACHMENT = "email_attachment";

    /* last touched actions */

    public static final String TOUCH_ACTION_NONE = "";

    public static final String TOUCH_ACTION_OPENED = "opened";

    public static final String TOUCH_ACTION_PINNED = "pinned";

    public static final String TOUCH_ACTION_PIN_STATE_CHANGED = "pin_state_changed";

    /**
     * The cursor constructor reads every one of these columns by name, so a cursor built with
     * fewer columns cannot be turned into a row. createContentValues writes the same set.
     */
    public static final String COLUMNS[] = {
        _ID,
        PARENT_OBJECT_ID,
        OBJECT_ID,
        TYPE,
        NAME,
        SORTABLE_NAME,
        CLOUD_PATH,
        MIME_TYPE,
        LOCAL_PATH,
        EXTENSION,
        LAST_TOUCHED,
        LAST_TOUCHED_ACTION,
        PENDING_LAST_TOUCHED,
        LAST_MODIFIED,
        IS_NEW,
        LOCATION,
        AUTHOR,
        READ_PROGRESS,
        ERROR,
        ERROR_MESSAGE,
        ERROR_TITLE,
        FOLDER_SORT_KEY,
        DOWNLOAD_STATE,
        NOT_NEW_OVERRIDE,
        SIZE,
        ASIN
    };

    /* payer ids of cloud objects */

    public static final String DEFAULT_PAYER_ID = "adrive";

    /**
     * Together with the other two payer ids, this sets location in the CloudDriveObject
     * constructor: the default payer means cloud only, and both pdocs payers mean device.
     */
    public static final String HIDDEN_PAYER_ID = "pdocs";

    public static final String UNARCHIVED_PAYER_ID = "pdocsUnarchived";

    public String id;

    public String parentObjectId;

    public String objectId;

    // file/folder/web_download/email_attachment/pdoc
    public String type;

    public String name;

    public String sortableName;

    public String cloudPath;

    public String mimeType;

    public String localPath;

    public String extension;

    // in ms
    public long lastTouched;

    // in ms
    public long lastModified;

    public long pendingLastTouched;

    public String lastTouchedAction;

    public boolean isNew;

    // where this item is located: "device", "cloud" or "cloud-device"
    public String location;

    public String author;

    public int readProgress;

    // error code, see DocumentsError
    public int error;

    /**
     * Package-private, unlike the other fields. It is set only from the constructors and the
     * cursor, never from outside the package.
     */
    int folderSortKey;

    public String downloadState;

    /**
     * Persisted apart from isNew. The cloud constructor resets it to false, and the other source
     * constructors leave it at the false default.
     */
    public boolean notNewOverride = false;

    public long size;

    public String asin;

    /**
     * Creates a row from the cursor's current position.
     */
    public DocumentsRow(Cursor cursor) {
        // Columns are found by name, so the column order of the cursor does not matter. Values are
        // read from the cursor's current position, so the caller must move the cursor to a row
        // first.
        id = cursor.getString(cursor.getColumnIndex(_ID));
        parentObjectId = cursor.getString(cursor.getColumnIndex(PARENT_OBJECT_ID));
        objectId = cursor.getString(cursor.getColumnIndex(OBJECT_ID));
        type = cursor.getString(cursor.getColumnIndex(TYPE));
        name = cursor.getString(cursor.getColumnIndex(NAME));
        sortableName = cursor.getString(cursor.getColumnIndex(SORTABLE_NAME));
        cloudPath = cursor.getString(cursor.getColumnIndex(CLOUD_PATH));
        mimeType = cursor.getString(cursor.getColumnIndex(MIME_TYPE));
        localPath = cursor.getString(cursor.getColumnIndex(LOCAL_PATH));
        extension = cursor.getString(cursor.getColumnIndex(EXTENSION));
        lastTouched = cursor.getLong(cursor.getColumnIndex(LAST_TOUCHED));
        pendingLastTouched = cursor.getLong(cursor.getColumnIndex(PENDING_LAST_TOUCHED));
        lastTouchedAction = cursor.getString(cursor.getColumnIndex(LAST_TOUCHED_ACTION));
        lastModified = cursor.getLong(cursor.getColumnIndex(LAST_MODIFIED));
        // Booleans are stored as integers: any non-zero value reads back as true.
        isNew = intToBool(cursor.getInt(cursor.getColumnIndex(IS_NEW)));
        location = cursor.getString(cursor.getColumnIndex(LOCATION));
        error = cursor.getInt(cursor.getColumnIndex(ERROR));
        author = cursor.getString(cursor.getColumnIndex(AUTHOR));
        readProgress = cursor.getInt(cursor.getColumnIndex(READ_PROGRESS));
        folderSortKey = cursor.getInt(cursor.getColumnIndex(FOLDER_SORT_KEY));
        downloadState = cursor.getString(cursor.getColumnIndex(DOWNLOAD_STATE));
        notNewOverride = intToBool(cursor.getInt(cursor.getColumnIndex(NOT_NEW_OVERRIDE)));
        size = cursor.getLong(cursor.getColumnIndex(SIZE));
        asin = cursor.getString(cursor.getColumnIndex(ASIN));
    }

    /**
     * Constructor for {@link CloudDriveObject}.
     */
    public DocumentsRow(CloudDriveObject source) {
        // id and objectId both take the cloud object id, so the table key and the cloud id stay
        // the same for cloud rows.
        id = source.getObjectId();
        parentObjectId = source.getParentObjectId();
        objectId = source.getObjectId();
        name = source.getName();
        sortableName = createSortableTitle(source.getSortKeyName());

        // tag the new doc with latest last modified time
        Date lastUpdateDate = source.getLastUpdatedDate();
        // When the source has no update date, lastTouched and lastModified stay 0.
        if(null != lastUpdateDate) {
            lastTouched = lastUpdateDate.getTime();
            lastModified = lastUpdateDate.getTime();
        }
        LOG.debug("CloudDriveObject : " + source.getObjectId() + "  payerId : " + source.getPayerId());
        // update location
        if(DEFAULT_PAYER_ID.equals(source.getPayerId())) {
            location = LOCATION_CLOUD;
        } else if(UNARCHIVED_PAYER_ID.equals(source.getPayerId())) {
            location = LOCATION_DEVICE;
        } else if(HIDDEN_PAYER_ID.equals(source.getPayerId())) {
            location = LOCATION_DEVICE;
        }
        // Set type
        if(source instanceof CloudDriveFile) {
            type = TYPE_FILE;
            CloudDriveFile cloudDriveFile = (CloudDriveFile) source;
            extension = cloudDriveFile.getExtension();
            mimeType = cloudDriveFile.getMimeType();
            // Tag for sorting
            folderSortKey = FOLDER_SORT_KEY_FILE;
            // Tag asin
            asin = cloudDriveFile.getAsin();
        } else if(source instanceof CloudDriveFolder) {
            type = TYPE_FOLDER;
            // Tag for sorting
            folderSortKey = FOLDER_SORT_KEY_FOLDER;
        }
        // Every row built from a cloud object starts idle with no download. isNew stays false
        // because this constructor never sets it.
        downloadState = DOWNLOAD_STATE_IDLE;
        notNewOverride = false;
        size = source.getSize();
    }

    /**
     * Constructor for {@link KindleDoc}.
     */
    public DocumentsRow(KindleDoc pdoc) {
        // Pdoc rows get no parent, cloud path, local path or download state. Location and error
        // come straight from the KindleDoc.
        type = TYPE_PDOC;
        id = pdoc.getId();
        objectId = pdoc.getId();
        name = pdoc.getTitle();
        sortableName = createSortableTitle(pdoc.getSortableTitle());
        location = pdoc.getLocation();
        folderSortKey = FOLDER_SORT_KEY_FILE;
        lastTouched = pdoc.getLastTouched();
        author = pdoc.getAuthor();
        readProgress = pdoc.getReadProgress();
        error = pdoc.getError();
        mimeType = pdoc.getMimeType();
        isNew = pdoc.isNew();
        extension = pdoc.getExtension();
        asin = pdoc.getAsin();
    }

    /**
     * Constructor for documents from local sources.
     * 
     * @param file
     *            local file instance
     * @param type
     *            type of the file, e.g. {@link #TYPE_WEB_DOWNLOAD}, {@link #TYPE_EMAIL_ATTACHMENT}
     * @param is_new
     *            flag of the new item (first creation)
     */
    public DocumentsRow(File file, String type, boolean is_new) {
        // Rejected early because name, path and length are all read from the file below.
        if (null == file) {
            throw new IllegalArgumentException("file is null");
        }
        this.type = type;
        // A new random UUID on every call, so building two rows from the same file gives different
        // ids, and the two rows are not equal.
        id = UUID.randomUUID().toString();
        objectId = id;
        // prepare other fields
        name = file.getName();
        // Lowercased with a fixed locale, unlike the language-aware createSortableTitle used for
        // cloud and pdoc rows.
        sortableName = name.toLowerCase(Locale.ENGLISH);
        // update location
        location = LOCATION_DEVICE;
        // Tag for sorting
        folderSortKey = FOLDER_SORT_KEY_FILE;
        // create a new doc
        isNew = is_new;
        // set local doc path & info
        localPath = file.getAbsolutePath();
        // The extension is the text after the last dot: "Report.PDF" gives "PDF", which is
        // lowercased to "pdf" for the MIME lookup, while extension keeps "PDF". A name with no dot
        // gives "", the lookup finds no type, and mimeType is null.
        extension = Files.getFileExtension(file.getName());
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
        // set other attributes
        lastTouched = System.currentTimeMillis();
        // File.length() returns 0 when the file is missing, so size is 0 rather than an error.
        size = file.length();
        // The file is already on the device, so the row starts in the success state, not idle.
        downloadState = DOWNLOAD_STATE_SUCCESS;
    }

    @Override
    public String toString() {
        // Prints the same column and value pairs that would be written to the database.
        return createContentValues().toString();
    }

    private static int boolToInt(boolean b) {
        return b ? 1 : 0;
    }

    private static boolean intToBool(int i) {
        return (i != 0);
    }

    /**
     * Create an appropriate ContentValues for this row.
     * 
     * @return a ContentValues that can be used with {@link Database}. Can also be directly used
     *         with a {@link android.database.sqlite.SQLiteDatabase}.
     */
    public ContentValues createContentValues() {
        // All 24 columns are put, including null values, so writing these values over an existing
        // row also clears fields that are null here. _id is included, so the row key comes from
        // the id field.
        ContentValues values = new ContentValues();
        values.put(_ID, id);
        values.put(PARENT_OBJECT_ID, parentObjectId);
        values.put(OBJECT_ID, objectId);
        values.put(TYPE, type);
        values.put(NAME, name);
        values.put(SORTABLE_NAME, sortableName);
        values.put(CLOUD_PATH, cloudPath);
        values.put(MIME_TYPE, mimeType);
        values.put(LOCAL_PATH, localPath);
        values.put(EXTENSION, extension);
        values.put(LAST_TOUCHED, lastTouched);
        values.put(LAST_TOUCHED_ACTION, lastTouchedAction);
        values.put(LAST_MODIFIED, lastModified);
        values.put(PENDING_LAST_TOUCHED, pendingLastTouched);
        // isNew is written as 1 or 0 so that intToBool in the cursor constructor reads it back the
        // same way.
        values.put(IS_NEW, boolToInt(isNew));
        values.put(LOCATION, location);
        values.put(ERROR, error);
        values.put(AUTHOR, author);
        values.put(READ_PROGRESS, readProgress);
        values.put(FOLDER_SORT_KEY, folderSortKey);
        values.put(DOWNLOAD_STATE, downloadState);
        values.put(NOT_NEW_OVERRIDE, notNewOverride);
        values.put(SIZE, size);
        values.put(ASIN, asin);
        return values;
    }

    /**
     * Create a DocsListingObject with this row data populated
     * 
     * @return the listing object, or null for an unknown type
     */
    public DocsListingObject createDocsListingObject() {
        // Builds a different view type for each row type: cloud files and folders become
        // CloudDrive objects again, pdocs become KindleDocItem, and local downloads and
        // attachments become LocalFileViewAdapter with their FileType. Any other type leaves item
        // null.
        DocsListingObject item = null;
        if( type.equals(TYPE_FILE) ) {
            CloudDriveFile file = new CloudDriveFile();
            file.setExtension(extension);
            file.setMimeType(mimeType);
            file.setObjectId(objectId);
            file.setParentObjectId(parentObjectId);
            file.setName(name);
            file.setSize(size);
            file.setAsin(asin);
            file.setLocalFilePath(localPath);
            item = file;
        } else if( type.equals(TYPE_FOLDER) ) {
            CloudDriveFolder folder = new CloudDriveFolder();
            folder.setObjectId(objectId);
            folder.setParentObjectId(parentObjectId);
            folder.setName(name);
            item = folder;
        } else if( type.equals(TYPE_PDOC) ) {
            // The sideloaded flag comes from the row's type and location, not from a stored
            // column.
            item = new KindleDocItem(name, objectId, isSideloadedDocument(), extension);
        } else if( type.equals(TYPE_WEB_DOWNLOAD) ) {
            item = new LocalFileViewAdapter(name, objectId, localPath, extension, mimeType, Constants.FileType.WEB_DOWNLOAD);
        } else if( type.equals(TYPE_EMAIL_ATTACHMENT) ) {
            item = new LocalFileViewAdapter(name, objectId, localPath, extension, mimeType, Constants.FileType.EMAIL_ATTACHMENT);
        }
        return item;
    }

    public static String createSortableTitle(String title) {
        // The language is guessed from the title itself, and the device language is used when no
        // guess comes back. The sort-friendly form may therefore differ between devices for the
        // same title.
        String language = I18nAdapter.guessLanguage(title);
        if( null == language ) {
            // fall back to the system default language
            language = Locale.getDefault().getLanguage();
        }
        String sortableTitle = I18nAdapter.formatSortFriendly(title, language);
        return sortableTitle;
    }

    @Override
    public boolean equals(Object obj) {
        // Every persisted field is compared. Strings use TextUtils.equals, so two null values
        // count as equal.
        if( this == obj ) {
            return true;
        }
        if( !(obj instanceof DocumentsRow) ) {
            return false;
        }
        DocumentsRow comparison = (DocumentsRow) obj;
        if( !(TextUtils.equals(this.id, comparison.id)
              && TextUtils.equals(this.parentObjectId, comparison.parentObjectId)
              && TextUtils.equals(this.objectId, comparison.objectId)
              && TextUtils.equals(this.type, comparison.type)
              && TextUtils.equals(this.name, comparison.name)
              && TextUtils.equals(this.sortableName, comparison.sortableName)
              && TextUtils.equals(this.cloudPath, comparison.cloudPath)
              && TextUtils.equals(this.mimeType, comparison.mimeType)
              && TextUtils.equals(this.localPath, comparison.localPath) 
              && TextUtils.equals(this.extension, comparison.extension)
              && this.lastTouched == comparison.lastTouched
              && this.lastModified == comparison.lastModified
              && this.pendingLastTouched == comparison.pendingLastTouched
              && TextUtils.equals(this.lastTouchedAction, comparison.lastTouchedAction)
              && this.isNew == comparison.isNew
              && TextUtils.equals(this.location, comparison.location)
              && TextUtils.equals(this.author, comparison.author)
              && this.readProgress == comparison.readProgress 
              && this.error == comparison.error
              && this.folderSortKey == comparison.folderSortKey
              && TextUtils.equals(this.downloadState, comparison.downloadState)
              && this.notNewOverride == comparison.notNewOverride
              && this.size == comparison.size
              && TextUtils.equals(this.asin, comparison.asin))) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Adds the same fields that equals compares, so rows that are equal also get equal hash
        // codes.
        HashBuilder hashHelper = new HashBuilder();
        hashHelper.addToHashCode(id);
        hashHelper.addToHashCode(parentObjectId);
        hashHelper.addToHashCode(objectId);
        hashHelper.addToHashCode(type);
        hashHelper.addToHashCode(name);
        hashHelper.addToHashCode(sortableName);
        hashHelper.addToHashCode(cloudPath);
        hashHelper.addToHashCode(mimeType);
        hashHelper.addToHashCode(localPath);
        hashHelper.addToHashCode(extension);
        hashHelper.addToHashCode(lastTouched);
        hashHelper.addToHashCode(lastTouchedAction);
        hashHelper.addToHashCode(pendingLastTouched);
        hashHelper.addToHashCode(lastModified);
        hashHelper.addToHashCode(isNew);
        hashHelper.addToHashCode(location);
        hashHelper.addToHashCode(author);
        hashHelper.addToHashCode(readProgress);
        hashHelper.addToHashCode(error);
        hashHelper.addToHashCode(folderSortKey);
        hashHelper.addToHashCode(downloadState);
        hashHelper.addToHashCode(notNewOverride);
        hashHelper.addToHashCode(size);
        hashHelper.addToHashCode(asin);
        return hashHelper.getHashCode();
    }

    /**
     * Simple value checking - whether this item is on the cloud or not
     * @return true if the doc is ONLY on the cloud (not on the device); otherwise false
     */
    public boolean isCloudOnly() {
        // True only for "cloud". A "cloud-device" row returns false here and is caught by isCloud
        // instead.
        if(LOCATION_CLOUD.equals(location)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Simple value checking - whether this item is only on the device or not
     * @return true if the doc is ONLY on the device (not on the cloud); otherwise false
     */
    public boolean isDeviceOnly() {
        // True only for "device". A null location returns false from this check and from every
        // other location check.
        if(LOCATION_DEVICE.equals(location)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCloudDevice() {
        if( LOCATION_CLOUD_DEVICE.equals(location) ) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCloud() {
        // True for "cloud" and "cloud-device".
        return isCloudOnly() || isCloudDevice();
    }

    public boolean isDevice() {
        // True for "device" and "cloud-device".
        return isDeviceOnly() || isCloudDevice();
    }

    /**
     * Get whether the item is a sideload doc, i.e. a pdoc located on the device.
     * 
     * @return true if it's a sideloaded document
     * 
     */
    public boolean isSideloadedDocument() {
        // Only a pdoc whose location is exactly "device" counts. A pdoc at "cloud-device", or a
        // local file at "device", does not.
        if(TYPE_PDOC.equals(type) ? LOCATION_DEVICE.equals(location) : false) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFolder() {
        return TYPE_FOLDER.equals(type);
    }

    /**
     * A simple method to check if the pdoc is produced by reader app.
     * 
     * @return true if it's produced by reader app, false otherwise
     */
    public boolean isProducedByReaderApp() {
        // Checks the type only: every pdoc row returns true, wherever it is located.
        if(TYPE_PDOC.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A simple method to check if the file is produced by docs client.
     * 
     * @return true if it's local file produced by docs, false otherwise
     */
    public boolean isLocalFileProducedByDocs() {
        // True for the two local-file types built by the File constructor. Cloud files and pdocs
        // return false.
        if(TYPE_WEB_DOWNLOAD.equals(type) || TYPE_EMAIL_ATTACHMENT.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * helper method to read the object id of the source cursor's current row
     */
    public static String getObjectId(Cursor source) {
        // Reads only one column, so callers can get a row's id without building the whole row.
        return source.getString(source.getColumnIndex(OBJECT_ID));
    }
}
