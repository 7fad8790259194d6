package com.amazon.zico.exception;

/**
 * Checked exception for cloud drive failures. It carries a Reason code with either a message or a
 * wrapped cause, so callers can branch on getReason instead of parsing the message text.
 */
public class CloudDriveException extends Exception {

    private final Reason reason;

    public CloudDriveException(final Reason reason, final String message) {
        super(message);
        this.reason = reason;
    }

    public CloudDriveException(final Reason reason, final Exception ex) {
        super(ex);
        this.reason = reason;
    }

    public Reason getReason() {
        return this.reason;
    }

    public static enum Reason {
        Interrupted,
        AccountAlreadyExists,
        AmazonAccountNotFound,
        AccountNotFound,
        IllegalServiceState,
        RetryableFailure,
        Unknown
    }
}
