/*
 * Lists where an item is, and the states of its download, each with a small int value that goes
 * into the location field.
 */
package com.amazon.kindle.cms.api;

/**
 * Where an item is, including the states of its download. The value goes to bits 0 to 4 of the
 * location field, below the download percentage, so every value is distinct and below 32.
 */
public enum ItemLocation {
    /**
     * The values run from 1 to 12, all distinct and below 32; a new value must keep to that range.
     */
    LOCAL(1),
    LOCAL_ONLY(2),
    CLOUD_DOWNLOADABLE(3),
    CLOUD_ONLY(4),
    DOWNLOADING_QUEUED(5),
    DOWNLOADING_ACTIVE(6),
    DOWNLOADING_PAUSED(7),
    DOWNLOADING_PAUSED_WAITING_FOR_NETWORK(8),
    DOWNLOADING_PAUSED_WAITING_TO_RETRY(9),
    DOWNLOADING_PAUSED_QUEUED_FOR_WIFI(10),
    DOWNLOADING_ERROR_RETRYABLE(11),
    DOWNLOADING_ERROR_FAILED(12);

    private final int m_value;

    private ItemLocation(int value) {
        m_value = value;
    }

    int getValue() {
        return m_value;
    }

    /**
     * True when the item's content is on the device.
     */
    public boolean isLocal() {
        // Every DOWNLOADING state, and both CLOUD states, count as not local.
        return this == LOCAL || this == LOCAL_ONLY;
    }
}
