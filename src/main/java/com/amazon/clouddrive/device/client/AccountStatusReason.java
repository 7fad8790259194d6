/*
 * Wraps the reason string behind an account status in its own type; only fromString creates one,
 * because the constructor is private.
 */
package com.amazon.clouddrive.device.client;

/**
 * Reason given for the status of a Cloud Drive account, holding the value the service sent.
 */
public final class AccountStatusReason {

    private final String value;

    private AccountStatusReason(String value) {
        this.value = value;
    }

    /**
     * Returns null for a null value.
     */
    public static AccountStatusReason fromString(String value) {
        return value == null ? null : new AccountStatusReason(value);
    }

    @Override
    public String toString() {
        // The only way to read the held text back.
        return value;
    }
}
