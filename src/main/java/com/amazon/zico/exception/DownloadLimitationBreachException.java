/*
 * Produced by ExceptionTranslator for the cloud drive download-limit exception; getDocumentsError
 * reports the download-limit-reached code.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.localstorage.DocumentsError;

public class DownloadLimitationBreachException extends ZicoException {
    private static final long serialVersionUID = -2159599798267974178L;

    @Override
    public DocumentsError getDocumentsError() {
        return new DocumentsError(DocumentsError.ERROR_CODE_OBJECT_DOWNLOAD_LIMIT_REACHED);
    }
}
