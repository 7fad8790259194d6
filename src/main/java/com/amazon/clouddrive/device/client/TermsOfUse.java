/*
 * Immutable record of one terms-of-use version with its URL and marketplace id; only the version
 * can be read back, through getVersion.
 */
package com.amazon.clouddrive.device.client;

/**
 * One version of the terms of use of a marketplace.
 */
public class TermsOfUse {

    private final String version;
    private final String url;
    private final String marketplaceId;

    public TermsOfUse(String version, String url, String marketplaceId) {
        this.version = version;
        this.url = url;
        this.marketplaceId = marketplaceId;
    }

    public String getVersion() {
        return version;
    }
}
