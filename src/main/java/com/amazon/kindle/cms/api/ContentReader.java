/*
 * The callback that reads and queries feed with entries.
 */
package com.amazon.kindle.cms.api;

/**
 * Receives the entries of a read or query, one at a time, on a library thread while the caller
 * waits.
 */
public abstract class ContentReader<T> {
    protected abstract void processItem(T item);

    /**
     * The library's own call for each entry; it forwards the entry to processItem unchanged.
     */
    void putItem(T item) {
        processItem(item);
    }
}
