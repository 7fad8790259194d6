/*
 * Marks account failures; getDocumentsError builds a fresh DocumentsError with the account error
 * code on every call.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.localstorage.DocumentsError;

public class AccountException extends ZicoException {
    private static final long serialVersionUID = 7125508653596660201L;

    @Override
    public DocumentsError getDocumentsError() {
        return new DocumentsError(DocumentsError.ERROR_CODE_ACCOUNT_ERROR);
    }
}
