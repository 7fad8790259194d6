/*
 * Produced by ExceptionTranslator for cloud drive network failures; getDocumentsError reports the
 * network-unavailable code in a new DocumentsError.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.localstorage.DocumentsError;

public class NetworkUnavailableException extends ZicoException {
    private static final long serialVersionUID = 4485307606885651310L;

    @Override
    public DocumentsError getDocumentsError() {
        return new DocumentsError(DocumentsError.ERROR_CODE_NETWORK_UNAVAILABLE);
    }
}
