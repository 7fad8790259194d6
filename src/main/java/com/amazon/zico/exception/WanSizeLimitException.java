/*
 * Marks a download blocked by the WAN size limit; getDocumentsError wraps the over-WAN-limit code
 * in a new DocumentsError.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.localstorage.DocumentsError;

public class WanSizeLimitException extends ZicoException {
    private static final long serialVersionUID = 1844069033021846456L;

    @Override
    public DocumentsError getDocumentsError() {
        return new DocumentsError(DocumentsError.ERROR_CODE_OBJECT_DOWNLOAD_OVER_WAN_LIMIT);
    }
}
