/*
 * Wraps an account status string in its own type; only fromString creates one, because the
 * constructor is private.
 */
package com.amazon.clouddrive.device.client;

/**
 * Status of a Cloud Drive account, holding the value the service sent.
 */
public final class AccountStatus {

    private final String value;

    private AccountStatus(String value) {
        this.value = value;
    }

    /**
     * Returns null for a null value.
     */
    public static AccountStatus fromString(String value) {
        return value == null ? null : new AccountStatus(value);
    }

    @Override
    public String toString() {
        // The only way to read the held text back.
        return value;
    }
}
