/*
 * Message-only subtype of ADriveException, so callers can catch this case apart from other
 * failures.
 */
package com.amazon.clouddrive.device.exception;

/**
 * The customer's account is locked.
 */
public class AccountLockedException extends ADriveException {

    private static final long serialVersionUID = 1L;

    public AccountLockedException(String message) {
        super(message);
    }
}
