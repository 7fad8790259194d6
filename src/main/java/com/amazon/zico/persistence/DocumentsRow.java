/*
 * Converts one document between the documents table and the app's other models. Constructors build
 * a row from a database Cursor, a Cloud Drive file or folder, a KindleDoc, or a local File,
 * filling the public fields that mirror the column-name constants. createContentValues turns those
 * fields back into a ContentValues map for writing, and createDocsListingObject rebuilds a listing
 * object chosen by the row's source. createSortableTitle supplies the sortable_name value; equals
 * compares every field while hashCode uses only objectId. Static helpers read single columns from
 * a Cursor without building a whole row.
 */
package com.amazon.zico.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveFolder;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.i18n.I18nAdapter;
import com.amazon.zico.model.CmsDocRef;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.UploadState;
import com.amazon.zico.pdocs.KindleDoc;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.viewadapter.KindleDocItem;
import com.amazon.zico.viewadapter.LocalFileViewAdapter;
import com.google.common.io.Files;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;

public class DocumentsRow implements CmsDocRef {
    public static final Logger LOG = LogUtil.getLogger(DocumentsRow.class);

    /**
     * Column names of the documents table; SOURCE and ORIGINAL_SOURCE name the type and
     * original_type columns, which hold Source database values.
     */
    public static final String _ID             = "_id";
    public static final String PARENT_OBJECT_ID= "parent_object_id";
    public static final String OBJECT_ID= "object_id";
    public static final String CLOUD_ID= "cloud_id";
    public static final String SYNC_ID             = "sync_id";
    public static final String SOURCE             = "type";
    public static final String ORIGINAL_SOURCE             = "original_type";
    public static final String NAME            = "name";
    public static final String SORTABLE_NAME   = "sortable_name";
    public static final String MIME_TYPE= "mime_type";
    public static final String LOCAL_PATH               = "local_path";
    public static final String LOCAL_MODIFIED = "local_modified";
    public static final String EXTENSION               = "extension";
    public static final String LAST_TOUCHED    = "last_touched";
    public static final String LAST_TOUCHED_ACTION    = "last_touched_action";
    public static final String LAST_MODIFIED   = "last_modified";
    public static final String IS_NEW          = "is_new";
    public static final String NOT_NEW_OVERRIDE= "not_new_override";
    public static final String LOCATION        = "location";
    public static final String ERROR           = "error";
    public static final String ERROR_TITLE     = "error_title";
    public static final String ERROR_MESSAGE   = "error_message";
    public static final String AUTHOR          = "author";
    public static final String READ_PROGRESS   = "read_progress";
    public static final String FOLDER_SORT_KEY = "folder_sort_key";
    public static final String SIZE            = "size";
    public static final String ASIN            = "asin";
    public static final String SERVICE_VERSION = "service_version";
    public static final String UPLOAD_STATE    = "upload_state";
    /**
     * Selection text ending with the bare column name, so a caller appends the operator and
     * argument; the first clause also matches rows whose author is null.
     */
    public static final String NULL_AUTHOR_SELECTION = AUTHOR + " is null or " + AUTHOR;

    /**
     * Payer ids the CloudDriveObject constructor maps to a location: the default id or null gives
     * CLOUD, the other two give DEVICE.
     */
    public static final String DEFAULT_PAYER_ID = "adrive";
    public static final String HIDDEN_PAYER_ID = "pdocs";
    public static final String UNARCHIVED_PAYER_ID = "pdocsUnarchived";

    /**
     * Values meant for the last_touched_action column.
     */
    public static final String TOUCH_ACTION_OPENED = "opened";
    public static final String TOUCH_ACTION_PINNED = "pinned";

    /**
     * Query projection holding every column the Cursor constructor reads, plus the error title and
     * message columns; a cursor missing one of the read columns makes getColumnIndex return -1.
     */
    public static final String[] COLUMNS = new String[]{_ID, PARENT_OBJECT_ID, OBJECT_ID, CLOUD_ID, SYNC_ID, SOURCE, ORIGINAL_SOURCE, NAME, SORTABLE_NAME, MIME_TYPE, LOCAL_PATH, EXTENSION, LAST_TOUCHED, LAST_TOUCHED_ACTION, LAST_MODIFIED, IS_NEW, LOCATION, AUTHOR, READ_PROGRESS, ERROR, ERROR_MESSAGE, ERROR_TITLE, FOLDER_SORT_KEY, NOT_NEW_OVERRIDE, SIZE, ASIN, UPLOAD_STATE};
    /**
     * Projection of each distinct author, aliased to _id, the column name Android's CursorAdapter
     * requires.
     */
    public static final String[] DISTINCT_SOURCE = new String[]{"DISTINCT " + AUTHOR + " AS " + _ID};
    /**
     * Projection of distinct upper-cased first letters of names; for example, names apple and
     * Avocado both yield A.
     */
    public static final String[] DISTINCT_PREFIX_LETTER = new String[]{"DISTINCT UPPER(substr(" + NAME + ",1,1)) AS " + _ID};

    /**
     * Folder rows get 1 and file rows 2, so an ascending sort on folder_sort_key puts folders
     * before files.
     */
    public static final int FOLDER_SORT_KEY_FOLDER = 1;
    public static final int FOLDER_SORT_KEY_FILE   = 2;

    /**
     * Row key; each non-Cursor constructor sets it to the same value as objectId.
     */
    public String id;
    public String parentObjectId;
    public String objectId;
    /**
     * Same as objectId for Cloud Drive rows and null for KindleDoc and File rows.
     */
    public String cloudId;
    /**
     * Taken from the Cloud Drive object, otherwise a copy of objectId.
     */
    public String syncId;
    public Source source;
    /**
     * Cloud files take the file's own original source; every other non-Cursor constructor copies
     * source.
     */
    public Source originalSource;
    public String name;
    public String sortableName;
    public String mimeType;
    public String localPath;
    public String extension;
    /**
     * Milliseconds since the epoch; only the Cursor and CloudDriveObject constructors set it, so
     * KindleDoc and File rows keep 0.
     */
    public long lastModified;
    public String lastTouchedAction;
    /**
     * Milliseconds since the epoch; File rows use the construction time, Cloud Drive rows the last
     * updated date.
     */
    public long lastTouched;
    public boolean isNew;
    public DocumentLocation location;
    public String author;
    public int readProgress;
    /**
     * Only the Cursor constructor can set this to true.
     */
    public boolean notNewOverride = false;
    /** The size of the file represented by the row. */
    public long size;
    public String asin;
    /**
     * Defaults to IDLE; only the Cursor constructor reads a stored value.
     */
    public UploadState uploadState = UploadState.IDLE;

    /**
     * setError refuses null and the KindleDoc constructor turns a null error into None; hasError
     * compares against None.
     */
    private DocumentsError error = DocumentsError.None;
    /**
     * Package-private; one of the FOLDER_SORT_KEY constants for constructed rows.
     */
    int folderSortKey;

    /**
     * Reads each field by column name, so column order in the projection does not matter; integer
     * flags become booleans through intToBool, where any non-zero value is true.
     */
    public DocumentsRow(Cursor c) {
        this.id     = c.getString(c.getColumnIndex(_ID));
        this.parentObjectId = c.getString(c.getColumnIndex(PARENT_OBJECT_ID));
        this.objectId = c.getString(c.getColumnIndex(OBJECT_ID));
        this.cloudId = c.getString(c.getColumnIndex(CLOUD_ID));
        this.syncId = c.getString(c.getColumnIndex(SYNC_ID));
        this.source = Source.fromDbValue(c.getString(c.getColumnIndex(SOURCE)));
        this.originalSource = Source.fromDbValue(c.getString(c.getColumnIndex(ORIGINAL_SOURCE)));
        this.name   = c.getString(c.getColumnIndex(NAME));
        this.sortableName = c.getString(c.getColumnIndex(SORTABLE_NAME));
        this.mimeType = c.getString(c.getColumnIndex(MIME_TYPE));
        this.localPath = c.getString(c.getColumnIndex(LOCAL_PATH));
        this.extension = c.getString(c.getColumnIndex(EXTENSION));
        this.lastTouched = c.getLong(c.getColumnIndex(LAST_TOUCHED));
        this.lastTouchedAction = c.getString(c.getColumnIndex(LAST_TOUCHED_ACTION));
        this.lastModified = c.getLong(c.getColumnIndex(LAST_MODIFIED));
        this.isNew = intToBool(c.getInt(c.getColumnIndex(IS_NEW)));
        this.location = DocumentLocation.fromDbValue(c.getString(c.getColumnIndex(LOCATION)));
        error = DocumentsError.fromErrorCode(c.getInt(c.getColumnIndex(ERROR)));
        this.author = c.getString(c.getColumnIndex(AUTHOR));
        this.readProgress = c.getInt(c.getColumnIndex(READ_PROGRESS));
        this.folderSortKey= c.getInt(c.getColumnIndex(FOLDER_SORT_KEY));
        this.notNewOverride = intToBool(c.getInt(c.getColumnIndex(NOT_NEW_OVERRIDE)));
        this.size   = c.getLong(c.getColumnIndex(SIZE));
        this.asin = c.getString(c.getColumnIndex(ASIN));
        this.uploadState = UploadState.fromDbValue(c.getString(c.getColumnIndex(UPLOAD_STATE)));
    }

    /**
     * Both id and objectId take the Cloud Drive object id; isNew stays false and uploadState IDLE.
     */
    public DocumentsRow(CloudDriveObject obj) {
        this.id          = obj.getObjectId();
        this.parentObjectId = obj.getParentObjectId();
        this.objectId    = obj.getObjectId();
        this.cloudId     = this.objectId;
        this.syncId      = obj.getSyncId();
        this.name        = obj.getName();
        this.sortableName= createSortableTitle(obj.getSortName(), this.name);
        Date lastUpdated = obj.getLastUpdatedDate();
        // Without a last updated date both timestamps stay 0.
        if(lastUpdated != null) {
            this.lastTouched= lastUpdated.getTime();
            this.lastModified= lastUpdated.getTime();
        }
        // Choose the location from the payer id; for example pdocsUnarchived gives DEVICE and an
        // unknown id is logged and treated as CLOUD.
        String payerId = obj.getPayerId();
        if(DEFAULT_PAYER_ID.equals(payerId) || payerId == null) {
            this.location = DocumentLocation.CLOUD;
        } else if(UNARCHIVED_PAYER_ID.equals(payerId)) {
            this.location = DocumentLocation.DEVICE;
        } else if(HIDDEN_PAYER_ID.equals(payerId)) {
            this.location= DocumentLocation.DEVICE;
        } else {
            LOG.debug("Unknown payer ID for Cloud Drive object, objectId: {}, payerId: {}", objectId, payerId);
            this.location = DocumentLocation.CLOUD;
        }

        // An object that is neither a file nor a folder leaves source, originalSource, extension,
        // mimeType and folderSortKey unset.
        if(obj instanceof CloudDriveFile) {
            CloudDriveFile file = (CloudDriveFile) obj;
            this.source = Source.CLOUD_FILE;
            this.originalSource = file.getOriginalSource();
            this.extension = file.getExtension();
            this.mimeType = file.getMimeType();
            this.folderSortKey = FOLDER_SORT_KEY_FILE;
            this.asin = file.getAsin();
        } else if(obj instanceof CloudDriveFolder) {
            this.source = Source.CLOUD_FOLDER;
            this.originalSource = this.source;
            this.folderSortKey = FOLDER_SORT_KEY_FOLDER;
        }
        this.notNewOverride = false;
        this.size   = obj.getSize();
    }

    /**
     * Builds a row for a Kindle document; cloudId stays null and parentObjectId, localPath and
     * lastModified are not set.
     */
    public DocumentsRow(KindleDoc doc) {
        this.id = doc.getId();
        this.objectId = doc.getId();
        this.cloudId = null;
        this.syncId = this.objectId;
        // object id could be null in some kindle doc objects.
        if(this.id == null)
        {
            LOG.warn("object id is NULL: " + doc);
        }
        // An id starting with SDLDID0> marks a sideloaded document; any other id, including null,
        // gives READER_PDOC.
        this.source = (this.id != null && this.id.startsWith("SDLDID0>"))?Source.SIDELOAD:Source.READER_PDOC;
        this.originalSource = this.source;
        this.name   = doc.getTitle();
        this.sortableName = createSortableTitle(doc.getSortableTitle(), this.name);
        this.location = doc.getLocation();
        this.folderSortKey = FOLDER_SORT_KEY_FILE;
        this.lastTouched = doc.getLastTouched();
        this.author = doc.getAuthor();
        this.readProgress = doc.getReadProgress();
        this.error = doc.getError();
        if(this.error == null) {
            this.error = DocumentsError.None;
        }
        this.mimeType = doc.getMimeType();
        this.isNew = doc.isNew();
        this.extension = doc.getExtension();
        this.asin = doc.getAsin();
    }

    /**
     * Builds a new device-only row for a local file, throwing IllegalArgumentException on null
     * before any field is set.
     */
    public DocumentsRow(File file, Source pdocSource, boolean isNew) {
        if(file == null) {
            throw new IllegalArgumentException("file is null");
        }
        this.source = pdocSource;
        this.originalSource = pdocSource;
        // Each call gets a fresh random UUID, so building two rows for the same file gives two
        // different ids, and equals treats them as different.
        this.id          = UUID.randomUUID().toString();
        this.objectId    = this.id;
        this.cloudId     = null;
        this.syncId      = this.objectId;
        this.name          = file.getName();
        // Lowercased in the English locale rather than passed through createSortableTitle; for
        // example Report.PDF becomes report.pdf.
        this.sortableName  = this.name.toLowerCase(Locale.ENGLISH);
        this.location      = DocumentLocation.DEVICE;
        this.folderSortKey = FOLDER_SORT_KEY_FILE;
        this.isNew = isNew;
        this.localPath     = file.getAbsolutePath();
        // Text after the last dot of the file name, empty when there is none; for example
        // report.pdf gives pdf.
        this.extension = Files.getFileExtension(file.getName());
        this.mimeType= FileListingCommon.getMimeTypeFromPath(this.localPath);
        // Touch time is the moment of construction; size comes from File.length, which is 0 for a
        // missing file.
        this.lastTouched = System.currentTimeMillis();
        this.size= file.length();
    }

    @Override
    public String toString() {
        // Shows the same column map that would be written to the database.
        return createContentValues().toString();
    }

    private static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    private static boolean intToBool(int value) {
        return value != 0;
    }

    /**
     * Maps every field to its column except lastTouchedAction, which the Cursor constructor reads
     * but this map leaves out; source, originalSource, location, error and uploadState must be
     * non-null because each is converted through a method call, and isNew is stored as 1 or 0.
     */
    public ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        values.put(_ID, this.id);
        values.put(PARENT_OBJECT_ID, this.parentObjectId);
        values.put(OBJECT_ID, objectId);
        values.put(CLOUD_ID, cloudId);
        values.put(SYNC_ID, this.syncId);
        values.put(SOURCE, source.getDbValue());
        values.put(ORIGINAL_SOURCE, originalSource.getDbValue());
        values.put(NAME, this.name);
        values.put(SORTABLE_NAME, this.sortableName);
        values.put(MIME_TYPE, this.mimeType);
        values.put(LOCAL_PATH, this.localPath);
        values.put(EXTENSION, this.extension);
        values.put(LAST_TOUCHED, this.lastTouched);
        values.put(LAST_MODIFIED, this.lastModified);
        values.put(IS_NEW, boolToInt(isNew));
        values.put(LOCATION, this.location.getDbValue());
        values.put(ERROR, this.error.getErrorCode());
        values.put(AUTHOR, this.author);
        values.put(READ_PROGRESS, this.readProgress);
        values.put(FOLDER_SORT_KEY, this.folderSortKey);
        values.put(NOT_NEW_OVERRIDE, this.notNewOverride);
        values.put(SIZE, this.size);
        values.put(ASIN, this.asin);
        values.put(UPLOAD_STATE, this.uploadState.getDbValue());
        return values;
    }

    /**
     * Builds the listing object matching the source: Cloud Drive files get most fields and a last
     * updated date from lastModified, folders only ids and name, Kindle and sideloaded documents a
     * KindleDocItem, and web downloads or email attachments a LocalFileViewAdapter.
     */
    public DocsListingObject createDocsListingObject() {
        DocsListingObject obj = null;

        if (source == Source.CLOUD_FILE) {
            CloudDriveFile file = new CloudDriveFile();
            file.setExtension(this.extension);
            file.setMimeType(this.mimeType);
            file.setObjectId(this.objectId);
            file.setParentObjectId(this.parentObjectId);
            file.setName(this.name);
            file.setSize(this.size);
            file.setAsin(this.asin);
            file.setLocalFilePath(localPath);
            file.setOriginalSource(this.originalSource);
            file.setLastUpdateDate(new Date(this.lastModified));
            obj = file;
        } else if(source == Source.CLOUD_FOLDER) {
            CloudDriveFolder folder = new CloudDriveFolder();
            folder.setObjectId(this.objectId);
            folder.setParentObjectId(this.parentObjectId);
            folder.setName(this.name);
            obj = folder;
        } else if(source == Source.READER_PDOC || source == Source.SIDELOAD) {
            obj = new KindleDocItem(this.name, this.objectId, this.source, this.extension, this.asin);
        } else if(source == Source.WEB_DOWNLOAD) {
            obj = new LocalFileViewAdapter(this.name, this.objectId, this.localPath, this.extension, this.mimeType, Source.WEB_DOWNLOAD);
        } else if(source == Source.EMAIL_ATTACHMENT) {
            obj = new LocalFileViewAdapter(this.name, this.objectId, this.localPath, this.extension, this.mimeType, Source.EMAIL_ATTACHMENT);
        }

        // Any other source, including null, returns null.
        return obj;
    }

    /**
     * Returns a sort-friendly form of the sortable title, or of the title when the sortable title
     * is null or empty; for example ("", "Hobbit") formats Hobbit.
     */
    public static String createSortableTitle(String possibleSortableTitle, String title) {
        String titleToSort;
        if(TextUtils.isEmpty(possibleSortableTitle)) {
            titleToSort = title;
        } else {
            titleToSort = possibleSortableTitle;
        }

        // Fall back to the default locale's language when none can be guessed.
        String guessedLanguageCode = I18nAdapter.guessLanguage(titleToSort);
        if (guessedLanguageCode != null) {
            return I18nAdapter.formatSortFriendly(titleToSort, guessedLanguageCode);
        } else {
            return I18nAdapter.formatSortFriendly(titleToSort, Locale.getDefault().getLanguage());
        }
    }

    /**
     * Two rows are equal only when every field matches, with nullable strings compared through
     * TextUtils.equals so two nulls match.
     */
    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof DocumentsRow)) {
            return false;
        } else {
            DocumentsRow otherRow = (DocumentsRow) other;
            return TextUtils.equals(this.id, otherRow.id) &&
                    TextUtils.equals(this.parentObjectId, otherRow.parentObjectId) &&
                    TextUtils.equals(this.objectId, otherRow.objectId) &&
                    TextUtils.equals(this.cloudId, otherRow.cloudId) &&
                    TextUtils.equals(this.syncId, otherRow.syncId) &&
                    this.source == otherRow.source &&
                    this.originalSource == otherRow.originalSource &&
                    TextUtils.equals(this.name, otherRow.name) &&
                    TextUtils.equals(this.sortableName, otherRow.sortableName) &&
                    TextUtils.equals(this.mimeType, otherRow.mimeType) &&
                    TextUtils.equals(this.localPath, otherRow.localPath) &&
                    TextUtils.equals(this.extension, otherRow.extension) &&
                    this.lastTouched == otherRow.lastTouched &&
                    this.lastModified == otherRow.lastModified &&
                    TextUtils.equals(this.lastTouchedAction, otherRow.lastTouchedAction) &&
                    this.isNew == otherRow.isNew &&
                    this.location == otherRow.location &&
                    TextUtils.equals(this.author, otherRow.author) &&
                    this.readProgress == otherRow.readProgress &&
                    this.error == otherRow.error &&
                    this.folderSortKey == otherRow.folderSortKey &&
                    this.notNewOverride == otherRow.notNewOverride &&
                    this.size == otherRow.size &&
                    this.uploadState == otherRow.uploadState &&
                    TextUtils.equals(this.asin, otherRow.asin);
        }
    }

    /**
     * Agrees with equals, because rows that are equal always share objectId.
     */
    @Override
    public int hashCode() {
        // Only objectId is hashed; a null objectId, as in a KindleDoc row with no id, hashes to 0.
        return this.objectId == null ? 0 : this.objectId.hashCode();
    }

    public DocumentsError getError() {
        return error;
    }

    /**
     * Rejects null, so callers must pass DocumentsError.None to clear an error.
     */
    public void setError(DocumentsError error) {
        if(error == null) {
            throw new IllegalArgumentException("Document error can't be null, set DocumentError.None instead.");
        }

        this.error = error;
    }

    /**
     * Location predicates return false when location is null.
     */
    public boolean isCloudOnly() {
        return location != null && location.isCloudOnly();
    }

    public boolean isDeviceOnly() {
        return location != null && location.isDeviceOnly();
    }

    public boolean isCloudAndDevice() {
        return location != null && location.isCloudAndDevice();
    }

    /**
     * True for rows in the cloud, whether or not also on the device; isDevice mirrors this for the
     * device.
     */
    public boolean isCloud() {
        return this.isCloudOnly() || this.isCloudAndDevice();
    }

    public boolean isDevice() {
        return this.isDeviceOnly() || this.isCloudAndDevice();
    }

    /**
     * Static readers fetch one column from the cursor's current row without constructing a
     * DocumentsRow.
     */
    public static String getObjectId(Cursor c) {
        return  c.getString(c.getColumnIndex(OBJECT_ID));
    }

    public static DocumentLocation getLocation(Cursor c) {
        String strLocation = c.getString(c.getColumnIndex(LOCATION));
        return DocumentLocation.fromDbValue(strLocation);
    }

    public static Source getSource(Cursor c) {
        return Source.fromDbValue(c.getString(c.getColumnIndex(SOURCE)));
    }

    public boolean hasError() {
        return error != DocumentsError.None;
    }

    public boolean isSideloaded() {
        return source == Source.SIDELOAD;
    }

    /**
     * The CMS id is produced by LegacyCmsAdapter from this row, while the docs id is simply
     * objectId.
     */
    @Override
    public String getCmsId() {
        return LegacyCmsAdapter.getCMSProducerId(this);
    }

    @Override
    public String getDocsId() {
        return this.objectId;
    }
}
