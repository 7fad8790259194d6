/*
 * Interface through which a producer adds, replaces and deletes items, and which it then closes to
 * release.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Publishes items of one source; obtained from {@link CMSServer#beginUpdate(Uri)} or
 * {@link CMSServer#beginBulkUpdate(Uri)}, and closed by the caller when done.
 */
public interface Update {
    /**
     * Adds the item, or replaces the item with the same id in its library.
     */
    void updateItem(Item item) throws CommunicationException;

    /**
     * Removes the item with this id from the library; the user id travels with the deletion.
     */
    void deleteItem(String userId, Uri library, String itemId) throws CommunicationException;

    void close() throws CommunicationException;
}
