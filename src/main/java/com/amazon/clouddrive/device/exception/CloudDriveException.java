/*
 * Checked base exception with the four standard Exception constructors, each passed straight to
 * the superclass, so message and cause behave as in Exception.
 */
package com.amazon.clouddrive.device.exception;

/**
 * Root of the Cloud Drive device exceptions (ADriveException extends it).
 */
public class CloudDriveException extends Exception {

    private static final long serialVersionUID = 1L;

    public CloudDriveException() {
        super();
    }

    public CloudDriveException(String message) {
        super(message);
    }

    public CloudDriveException(String message, Throwable cause) {
        super(message, cause);
    }

    public CloudDriveException(Throwable cause) {
        super(cause);
    }
}
