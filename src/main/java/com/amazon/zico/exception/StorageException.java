/*
 * Marks a local storage failure; getDocumentsError returns a new DocumentsError with the storage
 * error code on each call.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.localstorage.DocumentsError;

public class StorageException extends ZicoException {
    private static final long serialVersionUID = 1374016376952623132L;

    @Override
    public DocumentsError getDocumentsError() {
        return new DocumentsError(DocumentsError.ERROR_CODE_STORAGE_ERROR);
    }
}
