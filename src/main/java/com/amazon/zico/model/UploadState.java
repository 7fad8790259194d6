/*
 * Upload states with their stored database strings and a strict reverse lookup.
 */
package com.amazon.zico.model;

public enum UploadState {
    PENDING("pending"),
    IDLE("idle");

    private final String dbValue;

    UploadState(final String dbValue) {
        this.dbValue = dbValue;
    }

    public String getDbValue() {
        return dbValue;
    }

    public static UploadState fromDbValue(final String dbValue) {
        for (final UploadState s : values()) {
            if (s.getDbValue().equals(dbValue)) {
                return s;
            }
        }
        // Unlike Source.fromDbValue, an unknown or null value throws instead of returning null.
        throw new IllegalArgumentException("Not a valid db value: '" + dbValue + "'");
    }
}
