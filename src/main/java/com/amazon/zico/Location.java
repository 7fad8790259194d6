package com.amazon.zico;

import java.util.EnumSet;

/**
 * Specifies the storage location for content: the cloud or the device.
 * <p>
 * Specific functionality varies by location, such as which sorts
 * are supported.
 */
public enum Location {
    /**
     * CLOUD is built from EnumSet.allOf, so it supports every Sort, including any constant added
     * later.
     */
    CLOUD(EnumSet.allOf(Sort.class), "cloud"),
    /**
     * DEVICE leaves out BY_FOLDER, so supports(Sort.BY_FOLDER) returns false here.
     */
    DEVICE(EnumSet.of(Sort.BY_NAME, Sort.BY_TYPE, Sort.BY_RECENT), "device");

    public static final Location DEFAULT = CLOUD;

    // sorts supported by each location
    private final EnumSet<Sort> supportedSorts;
    private final String dbLocation;

    Location(final EnumSet<Sort> supportedSorts, String dbLocation) {
        this.supportedSorts = supportedSorts;
        this.dbLocation = dbLocation;
    }

    /**
     * @param sort a sort
     * @return <code>true</code> if <code>sort</code> is supported by this location.
     */
    public final boolean supports(final Sort sort) {
        return supportedSorts.contains(sort);
    }

    public String getDbLocation() {
        return dbLocation;
    }
}
