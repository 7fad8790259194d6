/*
 * Immutable value holding one document's display data: identity, title, location, author, error
 * details, read state and ASIN. The constructor sets all twelve fields and nothing later changes
 * them. Most methods only return a field. The file type is derived from the title: getExtension()
 * takes the text after the title's last dot and keeps it only if the app supports it, and
 * getMimeType() maps that result. As a CmsDocRef, the single id serves as both the CMS id and the
 * docs id.
 */
package com.amazon.zico.pdocs;

import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.model.CmsDocRef;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.viewadapter.KindleDocItem;

/**
 * Immutable representation of a Pdoc Kindle Document
 */
public class KindleDoc implements CmsDocRef {
    private final String id;
    private final String title;
    private final String sortableTitle;
    private final DocumentLocation location;
    private final String author;
    private final DocumentsError error;
    private final String errorMessage;
    private final String errorTitle;
    private final long lastTouched;
    private final int readProgress;
    private final boolean isNew;
    private final String asin;

    /**
     * No argument is checked. A null title makes getExtension() and getMimeType() throw, because
     * lastIndexOf is called on it.
     */
    public KindleDoc(final String id,
                     final String title,
                     final String sortableTitle,
                     final DocumentLocation location,
                     final String author,
                     final DocumentsError error,
                     final String errorMessage,
                     final String errorTitle,
                     final long lastTouched,
                     final int readProgress,
                     final boolean isNew,
                     final String asin) {
        this.id = id;
        this.title = title;
        this.sortableTitle = sortableTitle;
        this.location = location;
        this.author = author;
        this.error = error;
        this.errorMessage = errorMessage;
        this.errorTitle = errorTitle;
        this.lastTouched = lastTouched;
        this.readProgress = readProgress;
        this.isNew = isNew;
        this.asin = asin;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSortableTitle() {
        return sortableTitle;
    }

    public DocumentLocation getLocation() {
        return location;
    }

    public String getAuthor() {
        return author;
    }

    public DocumentsError getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public long getLastTouched() {
        return lastTouched;
    }

    public int getReadProgress() {
        return readProgress;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getAsin() {
        return asin;
    }

    /**
     * For the title "report.v2.pdf", the last dot is the one before "pdf", so the candidate is
     * "pdf". It is returned only if KindleDocItem accepts it, otherwise null is returned. A title
     * with no dot, such as "notes", gives -1 and null.
     */
    public String getExtension() {
        final int pos = title.lastIndexOf('.');
        String extension;
        if (pos == -1) {
            extension = null;
        } else {
            // Extract the substring and test if it is supported. Only extensions supported
            // by the app are allowed.
            extension = title.substring(pos + 1);
            if (!KindleDocItem.isSupportedExtension(extension)) {
                extension = null;
            }
        }
        return extension;
    }

    public String getMimeType() {
        // getExtension() can yield null, either for a title with no dot or for an unsupported
        // extension, and that null is passed straight to the lookup.
        return FileListingCommon.getMimeTypeFromExtension(getExtension());
    }

    @Override
    public String toString() {
        // errorMessage and errorTitle are left out of this text, while the error value itself is
        // included.
        return "id:" + id +
                ", title:" + title +
                ", sortableTitle:" + sortableTitle +
                ", location: " + location +
                ", author:" + author +
                ", lastTouched:" + lastTouched +
                ", readProgress:" + readProgress +
                ", isNew:" + isNew +
                ", asin:" + asin +
                ", error:" + error;
    }

    @Override
    public String getCmsId() {
        // getCmsId() and getDocsId() both return the same id, so callers can use either key
        // interchangeably for this document.
        return id;
    }

    @Override
    public String getDocsId() {
        return id;
    }
}
