/*
 * Wraps one listing object for display together with its location, its error and a mutable
 * key-value map the item adapter keeps in the view holder. The layout adapter is set by injection
 * after construction.
 */
package com.amazon.zico.model;

import com.amazon.zico.adapter.DocumentsViewItemAdapter;
import com.amazon.zico.util.LogUtil;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;

public class DocumentTag {

    private static final Logger LOG = LogUtil.getLogger(DocumentTag.class);

    private final DocsListingObject docsListingObject;

    private DocumentLocation location;

    private final DocumentsError error;

    /**
     * Stays null until injection runs on this instance, because the constructor never sets it.
     */
    @Inject
    DocumentsViewItemAdapter layoutAdapter;

    public DocumentsViewItemAdapter getLayoutAdapter() {
        return layoutAdapter;
    }

    // Key-value pair of layout view metadata that's stored in view holder
    private Map<String, Object> itemAdapterData = new HashMap<>();

    /**
     * All three arguments must be non-null and the listing object must carry an object id, so
     * getObjectId never returns null for a tag. A null argument throws NullPointerException and a
     * missing id throws IllegalArgumentException.
     */
    public DocumentTag(
            DocsListingObject docsListingObject,
            DocumentLocation location,
            DocumentsError error) {
        Preconditions.checkNotNull(docsListingObject);
        Preconditions.checkNotNull(location);
        Preconditions.checkNotNull(error);
        if (docsListingObject.getObjectId() == null) {
            throw new IllegalArgumentException("DocViewTag must have valid object id!");
        }
        this.docsListingObject = docsListingObject;
        this.location = location;
        this.error = error;
    }

    public DocsListingObject getDocsListingObject() {
        return docsListingObject;
    }

    public String getObjectId() {
        return docsListingObject.getObjectId();
    }

    public boolean isFolder() {
        // Reads the original source rather than getSource, so folder status follows the source the
        // object had before any folder merging.
        return docsListingObject.getOriginalSource().isFolder();
    }

    public boolean hasError() {
        // The constructor rejects null, so this is true for every error other than None.
        return error != null && error != DocumentsError.None;
    }

    public DocumentsError getError() {
        return error;
    }

    public DocumentLocation getLocation() {
        return location;
    }

    public void setLocation(DocumentLocation location) {
        this.location = location;
    }

    public Map<String, Object> getItemAdapterData() {
        return itemAdapterData;
    }
}
