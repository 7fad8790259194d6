/*
 * Immutable holder of an asset's file name, metadata and fetch URL; the values are fixed at
 * construction and the class offers no accessors.
 */
package com.amazon.clouddrive.device.client;

/**
 * A file that belongs to an object, with its metadata and the URL to fetch it from.
 */
public class Asset {

    private final String fileName;
    private final MetadataMap metadata;
    private final String url;

    public Asset(String fileName, MetadataMap metadata, String url) {
        this.fileName = fileName;
        this.metadata = metadata;
        this.url = url;
    }
}
