/*
 * Pairs the request to replay for the bytes with the storage key that later identifies them; path,
 * objectId and customerId are kept but have no getters.
 */
package com.amazon.clouddrive.device.client;

/**
 * Where and how to send the bytes of an object, and the storage key that completes the upload.
 */
public class UploadUrlResponse {

    private final String storageKey;
    /**
     * Held by reference, so getHttpRequest returns the same object the caller passed in.
     */
    private final HttpRequest httpRequest;
    private final String path;
    private final String objectId;
    private final String customerId;

    public UploadUrlResponse(String storageKey, HttpRequest httpRequest, String path,
            String objectId, String customerId) {
        this.storageKey = storageKey;
        this.httpRequest = httpRequest;
        this.path = path;
        this.objectId = objectId;
        this.customerId = customerId;
    }

    public String getStorageKey() {
        return storageKey;
    }

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }
}
