/*
 * Immutable answer to a recycle-bin purge: the customer id and the partial flag, fixed at
 * construction, with no accessors.
 */
package com.amazon.clouddrive.device.client;

/**
 * Answer to emptying the recycle bin; partial is true when some objects are still in it.
 */
public class EmptyRecycleBinResponse {

    private final String customerId;
    private final boolean partial;

    public EmptyRecycleBinResponse(String customerId, boolean partial) {
        this.customerId = customerId;
        this.partial = partial;
    }
}
