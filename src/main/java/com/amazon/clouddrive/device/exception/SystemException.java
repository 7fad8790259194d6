/*
 * Message-only ADriveException for a fault on the service side.
 */
package com.amazon.clouddrive.device.exception;

/**
 * The service failed internally.
 */
public class SystemException extends ADriveException {

    private static final long serialVersionUID = 1L;

    public SystemException(String message) {
        super(message);
    }
}
