package com.amazon.zico.model;

import com.google.common.base.Optional;

/**
 * An interface implemented by objects that can be shown on documents listing - be it grid, list or
 * something else.
 */
public interface DocumentMetadata extends DocsListingObject {

    /**
     * @return true if this document is a folder
     */
    boolean isFolder();

    /**
     * @return true if the document is marked as favorite
     */
    boolean isFavorite();

    /**
     * Local filesystem path of the doc, if downloaded. If the document is not downloaded on client
     * device, method returns {@link com.google.common.base.Optional#absent()}.
     */
    Optional<String> getLocalPath();

    /**
     * @return true if doc is downloaded
     */
    boolean hasLocalPath();

    /**
     * @return true if doc is downloaded or is being downloaded
     */
    boolean isDownloading();

    /**
     * @return location of the document based on its source(s)
     */
    DocumentLocation getLocation();

}
