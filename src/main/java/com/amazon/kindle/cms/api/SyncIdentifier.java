/*
 * Immutable value holder for the identity of one synced item; its getters are package-private, so
 * only code in this package can read the fields back.
 */
package com.amazon.kindle.cms.api;

/**
 * Identifies an item across devices for the service's own sync: a key, an optional ASIN, the
 * content type (such as "DOC"), and whether the item exists on this device only.
 */
public final class SyncIdentifier {
    /**
     * Stores the arguments as given; none is checked, so any of them may be null.
     */
    public SyncIdentifier(String key, String asin, String type, boolean deviceOnly) {
        m_key = key;
        m_asin = asin;
        m_type = type;
        m_deviceOnly = deviceOnly;
    }

    String getKey() {
        return m_key;
    }

    String getAsin() {
        return m_asin;
    }

    String getType() {
        return m_type;
    }

    boolean isDeviceOnly() {
        return m_deviceOnly;
    }

    private final String m_key;
    private final String m_asin;
    private final String m_type;
    private final boolean m_deviceOnly;
}
