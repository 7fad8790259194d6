/*
 * Exposes the id, names and file type of a listed document, and is Serializable.
 */
package com.amazon.zico.viewadapter;

import com.amazon.zico.Constants;

import java.io.Serializable;

public interface DocsListingObject extends Serializable {
    String getObjectId();
    String getDisplayName();
    String getName();
    Constants.FileType getFileType();
}
