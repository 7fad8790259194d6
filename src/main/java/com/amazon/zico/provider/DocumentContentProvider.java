package com.amazon.zico.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.model.Source;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.util.LogUtil;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.slf4j.Logger;

public class DocumentContentProvider extends ContentProvider {
    private static final Logger LOG = LogUtil.getLogger(DocumentContentProvider.class);

    private static final String AUTHORITY = "com.amazon.zico.provider.DocumentContentProvider";
    private static final String DOC_ID_PATH = "doc";
    private static final int DOC_ID = 1;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The * wildcard matches exactly one path segment after doc, which is the document ID.
        URI_MATCHER.addURI(AUTHORITY, DOC_ID_PATH + "/*", DOC_ID);
    }

    public static Uri idToUri(final String producerId) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(DOC_ID_PATH).appendPath(producerId).build();
    }

    public static String uriToId(final Uri uri) {
        if (URI_MATCHER.match(uri) != DOC_ID) {
            LOG.warn("Failed to match uri: " + uri);
        }
        final String path = uri.getPath();
        // The path is "/doc/<id>", so skipping the length of "doc" plus 2 removes both slashes.
        // For example, "/doc/abc123" becomes "abc123". Even when the URI doesn't match, the
        // substring is still taken after the warning. A path shorter than five characters throws
        // StringIndexOutOfBoundsException.
        return path.substring(DOC_ID_PATH.length() + 2);
    }

    public static DocumentsRow uriToDoc(final Uri uri) {
        final String id = uriToId(uri);
        return (id == null) ? null : DatabaseImpl.getInstance().getDocument(id);
    }

    /**
     * Documents produced by the reader app are located through LegacyCmsAdapter by objectId. All
     * others use the stored localPath.
     */
    public static String getDocumentPath(final DocumentsRow doc) {
        final String path;
        if (doc.source.isProducedByReaderApp()) {
            path = LegacyCmsAdapter.getLocalPathForReaderDoc(doc.objectId);
        } else {
            path = doc.localPath;
        }
        return path;
    }

    // END OF STATICS

    @Override
    public boolean onCreate() {
        // There is nothing to set up here, because every lookup goes through
        // DatabaseImpl.getInstance() when a request arrives.
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        LOG.trace("Query: uri={}, projection={}, selection={}, selectionArgs={}, sortOrder={}", uri, Arrays.toString(projection), selection, Arrays.toString(selectionArgs), sortOrder);

        // Only query() rejects non-matching URIs outright. getType() and openFile() go straight to
        // uriToDoc().
        if (URI_MATCHER.match(uri) != DOC_ID) {
            LOG.warn("Unsupported URI in query: " + uri);
            return null;
        }

        final DocumentsRow doc = uriToDoc(uri);
        if (doc == null) {
            return null;
        }

        final String path = getDocumentPath(doc);
        final File file = new File(path);
        // A missing file yields no cursor at all rather than an empty one.
        if (!file.exists()) {
            LOG.warn("File not found: " + file.getAbsoluteFile());
            return null;
        }

        // A null projection asks for every column: the two this provider has.
        final String[] columns = (projection != null) ? projection : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        // Both arrays are sized for every requested column, but names other than DISPLAY_NAME and
        // SIZE are skipped. The counter i can therefore end short, and the cursor below is trimmed
        // to i.
        final String[] cols = new String[columns.length];
        final Object[] values = new Object[columns.length];

        int i = 0;
        for (final String col : columns) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                // The file's extension is appended to the stored name unless the name already ends
                // with it. For example, file "x.pdf" with name "Report" gives "Report.pdf". Name
                // "Report.pdf" stays as it is. A file with no extension leaves the name unchanged.
                // The check is case-sensitive, so "Report.PDF" becomes "Report.PDF.pdf".
                final String ext = Files.getFileExtension(file.getName());
                String displayName = doc.name;
                final String dotExt = "." + ext;

                boolean nameHasExtension = false;
                if (!TextUtils.isEmpty(ext)) {
                    nameHasExtension = doc.name.endsWith(dotExt);
                }
                if (!TextUtils.isEmpty(ext) && !nameHasExtension) {
                    displayName += "." + ext;
                }
                if (TextUtils.isEmpty(displayName)) {
                    LOG.warn("File displayName is required but was empty.");
                }
                cols[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = displayName;
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[i] = OpenableColumns.SIZE;
                values[i++] = (int) file.length();
            }
        }

        LOG.debug("cols={}, values={}", Arrays.toString(cols), Arrays.toString(values));
        // The result has exactly one row, and its columns appear in the order they were requested.
        // A projection with no known columns gives a one-row cursor with zero columns.
        final MatrixCursor cursor = new MatrixCursor(Arrays.copyOf(cols, i), 1);
        cursor.addRow(Arrays.copyOf(values, i));
        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        final DocumentsRow doc = uriToDoc(uri);
        if (doc == null) {
            return null;
        }
        String mimeType = doc.mimeType;
        // A stored type that is missing, empty or generic falls back to a type guessed from the
        // file path's extension.
        if (mimeType == null || mimeType.isEmpty() || mimeType.equals("application/octet-stream")) {
            final String path = getDocumentPath(doc);
            mimeType = FileListingCommon.getMimeTypeFromPath(path);
            // Reader personal documents with no known type are reported as Mobipocket e-books
            if (mimeType.equals("application/octet-stream") && doc.source == Source.READER_PDOC) {
                mimeType = "application/x-mobipocket-ebook";
            }
        }
        LOG.debug("getType({}) -> {}", uri, mimeType);
        return mimeType;
    }

    /**
     * Writes are not supported: insert returns null, and delete and update report zero affected
     * rows.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        final DocumentsRow doc = uriToDoc(uri);
        if (doc == null) {
            return null;
        }

        final String path = getDocumentPath(doc);
        // The file is always opened read-only, whatever mode the caller asks for. A missing file
        // makes open() throw FileNotFoundException.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
