/*
 * Fallback failure type used by ExceptionTranslator; getDocumentsError returns a new
 * DocumentsError with the unknown error code.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.localstorage.DocumentsError;

public class CloudDriveUnknownErrorException extends ZicoException {
    private static final long serialVersionUID = -4730578220865715459L;

    @Override
    public DocumentsError getDocumentsError() {
        return new DocumentsError(DocumentsError.ERROR_CODE_UNKNOWN);
    }
}
