/*
 * Message-only ADriveException, so callers can catch full storage by its type.
 */
package com.amazon.clouddrive.device.exception;

/**
 * The customer's storage is full.
 */
public class StorageLimitException extends ADriveException {

    private static final long serialVersionUID = 1L;

    public StorageLimitException(String message) {
        super(message);
    }
}
