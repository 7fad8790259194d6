/*
 * Message-only ADriveException, so callers can handle missing bytes apart from other service
 * failures.
 */
package com.amazon.clouddrive.device.exception;

/**
 * The service has no bytes stored for the object.
 */
public class FileBinaryDataNotFoundException extends ADriveException {

    private static final long serialVersionUID = 1L;

    public FileBinaryDataNotFoundException(String message) {
        super(message);
    }
}
