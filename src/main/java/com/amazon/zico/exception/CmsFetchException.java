/*
 * Marks a CMS fetch failure; getDocumentsError wraps the CMS fetch error code in a new
 * DocumentsError.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.localstorage.DocumentsError;

public class CmsFetchException extends ZicoException {
    private static final long serialVersionUID = -2228220074078947570L;

    @Override
    public DocumentsError getDocumentsError() {
        return new DocumentsError(DocumentsError.ERROR_CODE_CMS_FETCH);
    }
}
