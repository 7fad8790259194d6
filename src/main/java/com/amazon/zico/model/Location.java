/*
 * Defines the two library locations, each with a persisted key, the sorts it supports and the
 * document locations it covers. The constructor also turns those document locations into an array
 * of database value strings.
 */
package com.amazon.zico.model;

import java.util.EnumSet;

/**
 * Values represent displayed cloud / local PDOC sources for library.
 *
 */
public enum Location {
    CLOUD("cloud", EnumSet.allOf(Sort.class), EnumSet.of(DocumentLocation.CLOUD, DocumentLocation.CLOUD_DEVICE)),
    /**
     * DEVICE leaves out BY_FOLDER, which agrees with Sort.isSupportedLocation.
     */
    DEVICE("device", EnumSet.of(Sort.BY_NAME, Sort.BY_TYPE, Sort.BY_RECENT), EnumSet.of(DocumentLocation.DEVICE,
            DocumentLocation.CLOUD_DEVICE));
    public static final Location DEFAULT = CLOUD;

    private final String key;
    private final EnumSet<Sort> supportedSorts;
    private final EnumSet<DocumentLocation> documentLocations;
    private final String[] dbLocation;

    Location(final String key, final EnumSet<Sort> supportedSorts, final EnumSet<DocumentLocation> documentLocations) {
        this.key = key;
        this.supportedSorts = supportedSorts;
        this.documentLocations = documentLocations;
        // EnumSet iterates in DocumentLocation declaration order, so dbLocation lists the database
        // values in that order, with two entries for each location here.
        this.dbLocation = new String[documentLocations.size()];

        int idx = 0;
        for (final DocumentLocation dl : documentLocations) {
            this.dbLocation[idx] = dl.getDbValue();
            idx++;
        }
    }

    public final boolean supports(final Sort sort) {
        return supportedSorts.contains(sort);
    }

    public EnumSet<DocumentLocation> getDocumentLocations() {
        return documentLocations;
    }

    public String[] getDbLocation() {
        return dbLocation;
    }

    public String getKey() {
        return key;
    }

    public static Location fromKey(final String key, final Location defaultLocation) {
        // Returns the location whose key equals key, or else defaultLocation; a null or unknown
        // key gives the default.
        Location location = defaultLocation;
        for (final Location l : Location.values()) {
            if (l.key.equals(key)) {
                location = l;
                break;
            }
        }
        return location;
    }
}
