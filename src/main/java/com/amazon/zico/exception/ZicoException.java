/*
 * Checked base exception whose subclasses each supply the DocumentsError code that describes their
 * failure.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.localstorage.DocumentsError;

public abstract class ZicoException extends Exception {
    private static final long serialVersionUID = -624406311844143255L;
    public abstract DocumentsError getDocumentsError();
}
