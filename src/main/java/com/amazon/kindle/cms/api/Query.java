/*
 * Declares the read-back calls of a query session: one item by its producer id, a whole library,
 * and collection membership in both directions by consumer id.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Reads items back from the CMS Content Service; obtained from {@link CMSServer#beginQuery()} and
 * closed by the caller. Items come as {@link DocItem}s and {@link CollectionItem}s carrying their
 * consumer ids; items of other libraries are left out.
 */
public interface Query {
    /**
     * @return the item with this producer id in the library, or null
     */
    Item queryItem(String itemId, String library) throws CommunicationException;

    /**
     * Reads every item of the library, of the given source only, or of all sources when source is
     * null.
     */
    void queryLibrary(LibraryType library, ContentReader<Item> reader, Uri source) throws CommunicationException;

    /**
     * Reads the collections holding the item with this consumer id.
     */
    void queryCollectionMembership(Long itemConsumerId, ContentReader<Item> reader) throws CommunicationException;

    /**
     * Reads the items held by the collection with this consumer id.
     */
    void queryItemMembership(Long collectionConsumerId, ContentReader<Item> reader) throws CommunicationException;

    /**
     * After close, QueryImpl throws IllegalStateException from every query method.
     */
    void close() throws CommunicationException;
}
