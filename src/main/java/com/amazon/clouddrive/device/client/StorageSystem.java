/*
 * Immutable record of an object's storage type, key, encryption flag and payer id; all four are
 * fixed at construction and have no accessors.
 */
package com.amazon.clouddrive.device.client;

/**
 * Where the bytes of an object are stored.
 */
public class StorageSystem {

    private final String type;
    private final String storageKey;
    private final boolean encrypted;
    private final String payerId;

    public StorageSystem(String type, String storageKey, boolean encrypted, String payerId) {
        this.type = type;
        this.storageKey = storageKey;
        this.encrypted = encrypted;
        this.payerId = payerId;
    }
}
