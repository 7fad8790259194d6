/*
 * Marks a cloud drive outage; getDocumentsError returns a new DocumentsError carrying the
 * cloud-drive-unavailable code on each call.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.localstorage.DocumentsError;

public class CloudDriveUnavailableException extends ZicoException {
    private static final long serialVersionUID = -5241692310614782104L;

    @Override
    public DocumentsError getDocumentsError() {
        return new DocumentsError(DocumentsError.ERROR_CODE_CLOUD_DRIVE_UNAVAILABLE);
    }
}
