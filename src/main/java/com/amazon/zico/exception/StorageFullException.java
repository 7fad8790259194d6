/*
 * Marks a full storage condition; getDocumentsError returns a new DocumentsError carrying the
 * storage-full code on each call.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.localstorage.DocumentsError;

public class StorageFullException extends ZicoException {
    private static final long serialVersionUID = -8612041580069331776L;

    @Override
    public DocumentsError getDocumentsError() {
        return new DocumentsError(DocumentsError.ERROR_CODE_STORAGE_FULL);
    }
}
