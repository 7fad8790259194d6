/*
 * Takes only a cause, so the underlying I/O failure is reached through getCause.
 */
package com.amazon.clouddrive.device.exception;

/**
 * The service could not be reached or the connection failed; the I/O failure is the cause.
 */
public class CloudDriveNetworkException extends ADriveException {

    private static final long serialVersionUID = 1L;

    public CloudDriveNetworkException(Throwable cause) {
        super(cause);
    }
}
