/*
 * Immutable record of one customer's id and storage totals; values are kept as given, so nothing
 * checks that used plus free equals total.
 */
package com.amazon.clouddrive.device.client;

/**
 * Storage totals of a customer, in bytes.
 */
public class CustomerInformation {

    private final String customerId;
    private final long totalSpace;
    private final long usedSpace;
    private final long freeSpace;

    public CustomerInformation(String customerId, long totalSpace, long usedSpace, long freeSpace) {
        this.customerId = customerId;
        this.totalSpace = totalSpace;
        this.usedSpace = usedSpace;
        this.freeSpace = freeSpace;
    }
}
