/*
 * Wraps a transaction kind string in its own type; only fromString creates one, because the
 * constructor is private.
 */
package com.amazon.clouddrive.device.client;

/**
 * Kind of subscription transaction, holding the value the service sent.
 */
public final class TransactionType {

    private final String value;

    private TransactionType(String value) {
        this.value = value;
    }

    /**
     * Returns null for a null value.
     */
    public static TransactionType fromString(String value) {
        return value == null ? null : new TransactionType(value);
    }

    @Override
    public String toString() {
        // The only way to read the held text back.
        return value;
    }
}
