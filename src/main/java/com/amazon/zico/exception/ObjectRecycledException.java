/*
 * Marks a download of a recycled object; getDocumentsError wraps the recycled-object download code
 * in a new DocumentsError.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.localstorage.DocumentsError;

public class ObjectRecycledException extends ZicoException {
    private static final long serialVersionUID = -7965953234090807526L;

    @Override
    public DocumentsError getDocumentsError() {
        return new DocumentsError(DocumentsError.ERROR_CODE_OBJECT_DOWNLOAD_RECYCLED);
    }
}
