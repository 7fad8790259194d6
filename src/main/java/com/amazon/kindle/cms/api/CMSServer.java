/*
 * Declares the calls a client makes on a connected CMS Content Service. Sync sessions are
 * bracketed per source by beginSync and endSync, and updates are opened per source. Favorites and
 * the carousel are edited per user and item, while queries and collections work with the service's
 * consumer ids. Every call that reaches the service can throw CommunicationException, whose code
 * tells what kind of failure it was.
 */
package com.amazon.kindle.cms.api;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * A connection to the CMS Content Service, handed out by {@link CMSApi#connect} and to
 * {@link Callback}s. Items are published through {@link Update}s inside sync sessions, and read
 * back through a {@link Query}. User ids are "-" for an unknown user.
 */
public interface CMSServer {
    void disconnect();

    /**
     * Pairs with endSync for the same source; the two calls bracket one sync session in which the
     * source publishes its items.
     */
    void beginSync(Uri source) throws CommunicationException;

    void endSync(Uri source) throws CommunicationException;

    /**
     * Asks the service per source, so a source can skip publishing when nothing is needed.
     */
    boolean isSyncNeeded(Uri source) throws CommunicationException;

    Context getContext();

    /**
     * Hands back an Update for the source; InternalCMSServer.releaseUpdate counts holds on a
     * source's shared Update, and the update is flushed only when its last hold is released.
     */
    Update beginUpdate(Uri source) throws CommunicationException;

    Update beginBulkUpdate(Uri source) throws CommunicationException;

    /**
     * The overloads without a userId take the same library, item id, verb and fromUser values;
     * readFavorites yields them again as FavoriteEntry fields.
     */
    void addFavorite(Uri library, String itemId, int verb, boolean fromUser) throws CommunicationException;

    void addFavorite(String userId, Uri library, String itemId, int verb, boolean fromUser)
        throws CommunicationException;

    void removeFavorite(Uri library, String itemId, boolean fromUser) throws CommunicationException;

    void removeFavorite(String userId, Uri library, String itemId, boolean fromUser) throws CommunicationException;

    /**
     * Entries reach the reader one at a time through its processItem while this call waits; a
     * favorites row that cannot be read fails inside FavoriteEntry.Extractor as an IOException.
     */
    void readFavorites(ContentReader<FavoriteEntry> reader) throws CommunicationException;

    void addToCarousel(Uri library, String itemId, boolean fromUser) throws CommunicationException;

    void addToCarousel(String userId, Uri library, String itemId, boolean fromUser) throws CommunicationException;

    /**
     * As {@link #addToCarousel(String, Uri, String, boolean)}; isAccessed also marks the entry as
     * accessed now.
     */
    void addToCarousel(String userId, Uri library, String itemId, boolean fromUser, boolean isAccessed)
        throws CommunicationException;

    void removeFromCarousel(Uri library, String itemId, boolean fromUser) throws CommunicationException;

    void removeFromCarousel(String userId, Uri library, String itemId, boolean fromUser)
        throws CommunicationException;

    void readCarousel(ContentReader<CarouselEntry> reader) throws CommunicationException;

    /**
     * Unlike the other removeFromCarousel overloads, this one names no library or item, only a
     * user and a source.
     */
    void removeFromCarousel(String userId, Uri source) throws CommunicationException;

    void notifyThumbnailChange(Uri library, String itemId) throws CommunicationException;

    void notifyFTUEStart(Uri source, Uri library) throws CommunicationException;

    void notifyFTUEEnd(Uri source, Uri library) throws CommunicationException;

    /**
     * sourceIds and verbs are separate lists passed side by side to the service.
     */
    void redirectVerbs(Uri source, List<Uri> sourceIds, List<String> verbs, Uri target, String targetId)
        throws CommunicationException;

    /**
     * Opens a query session; the caller must close it.
     */
    Query beginQuery() throws CommunicationException;

    /**
     * Creates an empty collection.
     *
     * @return the collection's consumer id, or null when the service could not create it
     */
    Long createCollection(SortableName title, CollectionItem.Kind kind, String phoneticTitle)
        throws CommunicationException;

    /**
     * Both ids are consumer ids.
     */
    void addToCollection(Long collectionId, Long itemId) throws CommunicationException;

    /**
     * Both ids are consumer ids, as for addToCollection; a collection id comes from
     * createCollection or from a Query.
     */
    void removeFromCollection(Long collectionId, Long itemId) throws CommunicationException;
}
