/*
 * Immutable pair from an endpoint lookup, read through two getters; the constructor's
 * customerExists flag is what hasCloudDriveAccount returns.
 */
package com.amazon.clouddrive.device.client;

/**
 * Result of the endpoint lookup: whether the customer has a Cloud Drive account, and the
 * marketplace URL of the account.
 */
public class EndpointInfo {

    private final boolean customerExists;
    /**
     * Kept as given and possibly null; nothing here checks that it is set when the flag is true.
     */
    private final String marketplaceAsUrl;

    public EndpointInfo(boolean customerExists, String marketplaceAsUrl) {
        this.customerExists = customerExists;
        this.marketplaceAsUrl = marketplaceAsUrl;
    }

    public boolean hasCloudDriveAccount() {
        return customerExists;
    }

    public String getMarketplaceAsUrl() {
        return marketplaceAsUrl;
    }
}
