package com.amazon.kindle.cms.api;

import android.content.Context;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.amazon.kindle.cms.api.CommunicationException.Code;
import com.amazon.kindle.cms.ipc.CMSServiceCalls;
import com.amazon.kindle.cms.ipc.Constants;
import com.amazon.kindle.cms.ipc.QueryRow;
import com.amazon.kindle.cms.ipc.SoftwareVersion;
import com.amazon.kindle.cms.ipc.validation.VersionValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * See class documentation for {@link CMSServer} and {@link InternalCMSServer}.
 */
final class CMSServerImpl extends InternalCMSServer {
    /**
     * Shared by every instance. The static block adds the one supported range it holds, and
     * remoteInitIfNeeded rejects any service version this validator does not accept.
     */
    private static final VersionValidator VERSION_VALIDATOR = new VersionValidator(Constants.API_VERSION);
    static {
        final SoftwareVersion MIN_REVISION = new SoftwareVersion(1, 0, 1, 0);
        // Only the fourth part differs between the bounds, so the range spans 1.0.1 revisions
        // alone.
        final SoftwareVersion MAX_REVISION = new SoftwareVersion(1, 0, 1, Integer.MAX_VALUE);
        VERSION_VALIDATOR.addSupportedRange(MIN_REVISION, MAX_REVISION);
    }

    /**
     * Keyed by source id and shared by all instances, so every server in the process hands out the
     * same Update for a source. Guarded by synchronizing on the map itself. An entry lives until
     * its refCount falls back to zero in releaseUpdate.
     */
    private static final Map<String,UpdateEntry> s_activeUpdates = new HashMap<String,UpdateEntry>();

    /**
     * Disconnect from server.
     */
    @Override
    public void disconnect() {
        // Instances made with the two-argument constructor have no connection, so there is nothing
        // to unbind.
        if (m_connection != null) {
            m_context.unbindService(m_connection);
        }
    }

    /**
     * Begin a synchronization session.  The caller must subsequently call
     * {@link #endSync(Uri)}.  The local sync state of the source is reset once the
     * service has accepted the start of the session.
     *
     * @param source  the source this sync is associated with
     * @throws CommunicationException
     *
     * @see #endSync(Uri)
     */
    @Override
    public void beginSync(Uri source) throws CommunicationException {
        final String source_id = source.toString();
        CMSApi.ensureSourceIsRegistered(m_context, source_id);
        remoteInitIfNeeded();
        SyncState state = CMSApi.instance(m_context).getSyncState(source_id);

        // The change lock covers both the remote call and the reset. If beginSync throws, the
        // state is left as it was, and finally still releases the lock.
        state.lockForChange();
        try {
            try {
                m_service.beginSync(source_id);
            } catch (RemoteException ex) {
                throw new CommunicationException(Code.RemoteException, ex);
            }
            state.reset();
        } finally {
            state.unlockForChange();
        }
    }

    /**
     * Indicate that the synchronization session started via {@link #beginSync(Uri)}
     * has completed.
     *
     * @param source  the source this sync is associated with
     * @throws CommunicationException
     */
    @Override
    public void endSync(Uri source) throws CommunicationException {
        final String source_id = source.toString();
        CMSApi.ensureSourceIsRegistered(m_context, source_id);
        remoteInitIfNeeded();
        try {
            m_service.endSync(source_id);
        } catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }

    /**
     * Determine if the content from a source is out of date with respect to
     * the contents of the CMS Content Service, by comparing the service's sync hash
     * with the locally stored one.
     *
     * @param source  the source we are curious about
     * @return a boolean indicating whether the data from the source is out of date or not
     *
     * @throws CommunicationException
     */
    @Override
    public boolean isSyncNeeded(Uri source) throws CommunicationException {
        final String source_id = source.toString();
        CMSApi.ensureSourceIsRegistered(m_context, source_id);
        remoteInitIfNeeded();
        SyncState state = CMSApi.instance(m_context).getSyncState(source_id);

        // The query lock keeps the local hash steady while it is compared with the service's hash.
        state.lockForQuery();
        try {
            String server_hash;
            try {
                server_hash = m_service.getSyncHash(source_id);
            } catch (RemoteException ex) {
                throw new CommunicationException(Code.RemoteException, ex);
            }

            String client_hash = state.currentValue();

            /*
             * If they match then no sync is needed.
             * If server has no hash or they didn't match then a sync is needed.
             */
            if (server_hash != null && server_hash.equals(client_hash)) {
                return false;
            } else {
                return true;
            }

        } finally {
            state.unlockForQuery();
        }
    }

    /**
     * Get the context this server object was created with.
     *
     * @return Context
     */
    @Override
    public Context getContext() {
        return m_context;
    }

    /**
     * Get a reference to an interface
     * to update an item list library in the CMS Content Service on behalf
     * of a specified source, using the simple update strategy.
     *
     * @param source  the source on whose behalf we are updating
     * @return Update interface
     * @throws CommunicationException
     *
     * @see Update
     */
    @Override
    public Update beginUpdate(Uri source) throws CommunicationException {
        return beginUpdate(source, UpdateImpl.StrategyID.Simple);
    }

    /**
     * Get a reference to an interface
     * to update an item list library in the CMS Content Service on behalf
     * of a specified source, using the bulk update strategy.
     *
     * @param source  the source on whose behalf we are updating
     * @return Update interface
     * @throws CommunicationException
     *
     * @see Update
     */
    @Override
    public Update beginBulkUpdate(Uri source) throws CommunicationException {
        return beginUpdate(source, UpdateImpl.StrategyID.Bulk);
    }

    /**
     * Add the indicated entity to one of the content service's favorites lists.
     *
     * @param library   a content libray
     * @param item_id  the entity's id in the library
     * @param verb     the favorites verb in question
     * @param fromUser indicates whether change is user initiated or source-initiated
     * @throws CommunicationException
     */
    @Override
    public void addFavorite(Uri library, String item_id, int verb, boolean fromUser) throws CommunicationException {
        // "-" is the user id for an unknown user, as removeFromCarousel(String, Uri) documents.
        // The other single-user overloads below pass it the same way.
        addFavorite("-", library, item_id, verb, fromUser);
    }

    /**
     * Add the indicated entity to one of the favorites lists of the given user.
     *
     * @param user_id  the user whose favorites are changed
     * @param library  a content library
     * @param item_id  the entity's id in the library
     * @param verb     the favorites verb in question
     * @param from_user indicates whether change is user initiated or source-initiated
     * @throws CommunicationException
     */
    @Override
    public void addFavorite(String user_id, Uri library, String item_id, int verb, boolean from_user) throws CommunicationException {
        remoteInitIfNeeded();
        try {
            m_service.addFavoriteForUser(user_id, library.toString(), item_id, verb, from_user);
        } catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }

    /**
     * Remove the indicated entity from one of the content service's favorites lists.
     *
     * @param library         the library containing the entity in question
     * @param item_id  the entity's id in the library
     * @param fromUser
     * @throws CommunicationException
     */
    @Override
    public void removeFavorite(Uri library, String item_id, boolean fromUser) throws CommunicationException {
        removeFavorite("-", library, item_id, fromUser);
    }

    /**
     * Remove the indicated entity from one of the content service's favorites lists.
     *
     * @param user_id
     * @param library         the library containing the entity in question
     * @param item_id  the entity's id in the library
     * @param fromUser
     * @throws CommunicationException
     */
    @Override
    public void removeFavorite(String user_id, Uri library, String item_id, boolean fromUser) throws CommunicationException {
        remoteInitIfNeeded();
        try {
            m_service.removeFavoriteForUser(user_id, library.toString(), item_id, fromUser);
        } catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }

    /**
     * Get a list of all entities in all favorites lists.  The service must be 1.0.1.4 or more.
     *
     * @param reader  the content reader into which favorites should be stored
     * @throws CommunicationException
     */
    @Override
    public void readFavorites(final ContentReader<FavoriteEntry> reader) throws CommunicationException {
        remoteInitIfNeeded();

        // This gate must follow remoteInitIfNeeded, which is the only place m_serviceVersion is
        // set. Before that call it is null.
        final SoftwareVersion MINIMUM_READ_FAVORITES_VERSION = new SoftwareVersion(1, 0, 1, 4);
        if (m_serviceVersion.compareTo(MINIMUM_READ_FAVORITES_VERSION) < 0) {
            throw new CommunicationException(Code.VersionMismatch);
        }

        // close runs in finally, so the reader is closed even when the query or one of the
        // callbacks throws.
        QueryReader scan = new QueryReader();
        try {
            scan.read(m_context, new QueryReader.Query() {

                // Null until processHeader runs. processRow uses it, so the header must be handled
                // before any row.
                FavoriteEntry.Extractor m_extractor;

                @Override
                public void initiate(ParcelFileDescriptor pfd) throws RemoteException {
                    m_service.readFavorites(".", null, pfd);
                }

                @Override
                public void processHeader(QueryRow header) throws IOException {
                    m_extractor = new FavoriteEntry.Extractor(header);
                }

                @Override
                public void processRow(QueryRow row) throws IOException {
                    FavoriteEntry fentry = m_extractor.extract(row);
                    reader.putItem(fentry);
                }
            });
        } finally {
            scan.close();
        }
    }

    /**
     * Add an entity to the a carousel.
     *
     * @param library             a library containing the entity in question
     * @param item_id      the entity's id in the library
     * @param from_user a boolean flag passed on to the service
     * @throws CommunicationException
     */
    @Override
    public void addToCarousel(Uri library, String item_id, boolean from_user) throws CommunicationException {
        addToCarousel("-", library, item_id, from_user);
    }

    /**
     * Add an entity to the carousel belonging to user_id.
     *
     * @param user_id
     * @param library             a library containing the entity in question
     * @param item_id      the entity's id in the library
     * @param from_user a boolean flag passed on to the service
     * @throws CommunicationException
     */
    @Override
    public void addToCarousel(String user_id, Uri library, String item_id, boolean from_user) throws CommunicationException {
        remoteInitIfNeeded();
        try {
            m_service.addToCarouselForUser(user_id, library.toString(), item_id, from_user);
        } catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }

    /**
     * Remove the indicated entity from the carousel
     *
     * @param library             a library containing the entity in question
     * @param item_id      the entity's id in the library
     * @param from_user a boolean flag passed on to the service
     * @throws CommunicationException
     */
    @Override
    public void removeFromCarousel(Uri library, String item_id, boolean from_user) throws CommunicationException {
        removeFromCarousel("-", library, item_id, from_user);
    }

    /**
     * Removes the specified entity from the carousel belonging to user_id
     *
     * @param user_id
     * @param library             a library containing the entity in question
     * @param item_id      the entity's id in the library
     * @param from_user a boolean flag passed on to the service
     * @throws CommunicationException
     */
    @Override
    public void removeFromCarousel(String user_id, Uri library, String item_id, boolean from_user) throws CommunicationException {
        remoteInitIfNeeded();
        try {
            m_service.removeFromCarouselForUser(user_id, library.toString(), item_id, from_user);
        } catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }

    /**
     * Get a list of all entities in all carousels.  The service must be 1.0.1.4 or more.
     *
     * @param reader  the content reader into which carousel entries should be stored
     * @throws CommunicationException
     */
    @Override
    public void readCarousel(final ContentReader<CarouselEntry> reader) throws CommunicationException {
        remoteInitIfNeeded();

        final SoftwareVersion MINIMUM_READ_CAROUSEL_VERSION = new SoftwareVersion(1, 0, 1, 4);
        if (m_serviceVersion.compareTo(MINIMUM_READ_CAROUSEL_VERSION) < 0) {
            throw new CommunicationException(Code.VersionMismatch);
        }

        QueryReader scan = new QueryReader();
        try {
            scan.read(m_context, new QueryReader.Query() {

                CarouselEntry.Extractor m_extractor;

                @Override
                public void initiate(ParcelFileDescriptor pfd) throws RemoteException {
                    m_service.readCarousel(".", null, pfd);
                }

                @Override
                public void processHeader(QueryRow header) throws IOException {
                    m_extractor = new CarouselEntry.Extractor(header);
                }

                @Override
                public void processRow(QueryRow row) throws IOException {
                    CarouselEntry entry = m_extractor.extract(row);
                    reader.putItem(entry);
                }
            });
        } finally {
            scan.close();
        }
    }

    /**
     * Removes all items from the carousel belonging to user_id
     *
     * @param user_id  The unique user identifier or "-" if user unknown
     * @param source   The library to apply the carousel operation.
     */
    @Override
    public void removeFromCarousel(String user_id, Uri source) throws CommunicationException {
        remoteInitIfNeeded();

        final SoftwareVersion MINIMUM_REMOVE_ALL_CAROUSEL_VERSION = new SoftwareVersion(1, 0, 1, 3);
        if (m_serviceVersion.compareTo(MINIMUM_REMOVE_ALL_CAROUSEL_VERSION) < 0) {
            throw new CommunicationException(Code.VersionMismatch);
        }

        try {
            m_service.removeAllFromCarousel(user_id, source.toString());
        } catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }

    /**
     * Notify the service that the thumbnail of the given item has changed.
     *
     * @param sourceLibrary the library containing the item
     * @param thumbnailId   the ID of the item in the library
     */
    @Override
    public void notifyThumbnailChange(Uri sourceLibrary, String thumbnailId) throws CommunicationException {
        remoteInitIfNeeded();

        try {
            m_service.notifyThumbnailChange(sourceLibrary.toString(), thumbnailId);
        }
        catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }

    }

    /**
     * Notify the CMS Content Service that the source referred to by the URI has
     * entered its FTUE phase.  The service must be 1.0.1.1 or more.
     *
     * @param source the source that initiated the FTUE
     * @param library the library affected by the FTUE
     * @throws CommunicationException
     */
    @Override
    public void notifyFTUEStart(Uri source, Uri library) throws CommunicationException {
        remoteInitIfNeeded();

        final SoftwareVersion MINIMUM_FTUE_SUPPORT_VERSION = new SoftwareVersion(1, 0, 1, 1);
        if (m_serviceVersion.compareTo(MINIMUM_FTUE_SUPPORT_VERSION) < 0) {
            throw new CommunicationException(Code.VersionMismatch);
        }

        try {
            m_service.notifyFTUEStart(source.toString(), library.toString());
        }
        catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }

    /**
     * Notify the CMS Content Service that the source referred to by the URI has
     * exited its FTUE phase.  The service must be 1.0.1.1 or more.
     *
     * @param source the source that initiated the FTUE
     * @param library the library affected by the FTUE
     * @throws CommunicationException
     */
    @Override
    public void notifyFTUEEnd(Uri source, Uri library) throws CommunicationException {
        remoteInitIfNeeded();

        final SoftwareVersion MINIMUM_FTUE_SUPPORT_VERSION = new SoftwareVersion(1, 0, 1, 1);
        if (m_serviceVersion.compareTo(MINIMUM_FTUE_SUPPORT_VERSION) < 0) {
            throw new CommunicationException(Code.VersionMismatch);
        }

        try {
            m_service.notifyFTUEEnd(source.toString(), library.toString());
        }
        catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }

    /**
     * Redirect verbs for entities from a source to a distinct target.
     * The service must be 1.0.1.2 or more.
     *
     * @param source the source name
     * @param sourceIds a list of resource ids in the source to redirect
     * @param verbs the verbs to redirect
     * @param target the target to get verbs from
     * @param targetId an identifier passed on to the service
     * @throws CommunicationException
     */
    @Override
    public void redirectVerbs(Uri source, List<Uri> sourceIds, List<String> verbs, Uri target, String targetId) throws CommunicationException {
        remoteInitIfNeeded();

        final SoftwareVersion MINIMUM_REDIRECTION_SUPPORT_VERSION = new SoftwareVersion(1, 0, 1, 2);
        if (m_serviceVersion.compareTo(MINIMUM_REDIRECTION_SUPPORT_VERSION) < 0) {
            throw new CommunicationException(Code.VersionMismatch);
        }

        // The Uris are sent to the service as strings, in the same order. An empty list goes as an
        // empty list, and a null list throws NullPointerException here.
        List<String> sourceItems = new ArrayList<String>(sourceIds.size());
        for (Uri i : sourceIds) {
            String s = i.toString();
            sourceItems.add(s);
        }

        try {
            m_service.redirectVerbs(source.toString(), sourceItems, verbs, target.toString(), targetId);
        } catch (RemoteException e) {
            throw new CommunicationException(Code.RemoteException, e);
        }
    }


    /**
     * Add an entity to the carousel belonging to user_id, optionally marking it as accessed now.
     *
     * @param user_id
     * @param library      a library containing the entity in question
     * @param item_id      the entity's id in the library
     * @param from_user a boolean flag passed on to the service
     * @param is_accessed  whether the entity is added because it was accessed
     * @throws CommunicationException
     */
    @Override
    public void addToCarousel(String user_id, Uri library, String item_id, boolean from_user, boolean is_accessed)
        throws CommunicationException
    {
        remoteInitIfNeeded();
        try {
            m_service.addToCarouselForUserAccessed(user_id, library.toString(), item_id, from_user, is_accessed);
        } catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }

    /**
     * Open a query session on the CMS Content Service.
     *
     * @return Query interface, to be closed by the caller
     * @throws CommunicationException
     */
    @Override
    public Query beginQuery() throws CommunicationException {
        remoteInitIfNeeded();
        return new QueryImpl(this);
    }

    /**
     * Create an empty collection.
     *
     * @param title          the collection's title
     * @param kind           what the collection holds
     * @param phoneticTitle  the title's pronunciation, or empty
     * @return the collection's consumer id, or null when the service did not create it
     * @throws CommunicationException
     */
    @Override
    public Long createCollection(SortableName title, CollectionItem.Kind kind, String phoneticTitle)
        throws CommunicationException
    {
        remoteInitIfNeeded();
        long id;
        try {
            id = m_service.createCollection(title.getValue(), title.getSortValue(), title.getLanguageTag(),
                                            kind.getValue(), phoneticTitle);
        } catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
        return (id < 0) ? null : Long.valueOf(id);
    }

    /**
     * Add an item to a collection; both are given by consumer id.
     *
     * @throws CommunicationException
     */
    @Override
    public void addToCollection(Long collectionId, Long itemId) throws CommunicationException {
        remoteInitIfNeeded();
        try {
            m_service.addToCollection(collectionId, itemId);
        } catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }

    /**
     * Remove an item from a collection; both are given by consumer id.
     *
     * @throws CommunicationException
     */
    @Override
    public void removeFromCollection(Long collectionId, Long itemId) throws CommunicationException {
        remoteInitIfNeeded();
        try {
            m_service.removeFromCollection(collectionId, itemId);
        } catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }

    /**
     * Used after a bind. The binder is wrapped as a CMSServiceCalls interface, and the connection
     * is kept so disconnect can unbind it.
     */
    CMSServerImpl(Context context, ServiceConnection connection, IBinder serviceBinder) {
        m_context = context;
        m_service = CMSServiceCalls.Stub.asInterface(serviceBinder);
        m_connection = connection;
    }

    /**
     * For a service already in hand, as in CallbackService. With no connection, disconnect does
     * nothing.
     */
    CMSServerImpl(Context context, CMSServiceCalls service) {
        m_context = context;
        m_service = service;
        m_connection = null;
    }

    @Override
    CMSServiceCalls getService() {
        return m_service;
    }

    @Override
    boolean releaseUpdate(String sourceId) {
        // Must pair with a beginUpdate for the same source id; an unknown id leaves entry null and
        // throws NullPointerException. Returns true only for the release that drops the count to
        // zero and removes the entry.
        synchronized (s_activeUpdates) {
            boolean result = false;

            UpdateEntry entry = s_activeUpdates.get(sourceId);
            if (--entry.refCount == 0) {
                s_activeUpdates.remove(sourceId);
                result = true;
            }

            return result;
        }
    }

    /**
     * Get a reference to an interface
     * to update an item list library in the CMS Content Service on behalf
     * of a specified source.  Updates for the same source share one reference-counted
     * entry; an existing entry gets the requested strategy.
     *
     * @param source           the source whom we are updating
     * @param update_strategy  the strategy to be used to send updates to the content service
     * @return Update interface
     * @throws CommunicationException
     *
     * @see Update
     */
    private Update beginUpdate(Uri source, UpdateImpl.StrategyID update_strategy) throws CommunicationException {
        // Updates for a source share one UpdateImpl. A strategy set here on an existing entry
        // therefore applies to every current holder of that Update.
        final String source_id = source.toString();
        CMSApi.ensureSourceIsRegistered(m_context, source_id);
        remoteInitIfNeeded();
        synchronized (s_activeUpdates) {
            UpdateEntry entry = s_activeUpdates.get(source_id);
            if (entry == null) {
                // If the UpdateImpl constructor throws, nothing is stored and no count is taken.
                entry = new UpdateEntry(source_id, update_strategy);
                s_activeUpdates.put(source_id, entry);
            } else {
                entry.update.setStrategy(update_strategy);
            }

            // A new entry starts at 0, so the first caller brings it to 1. Each Update returned
            // here needs one matching releaseUpdate.
            ++entry.refCount;

            return entry.update;
        }
    }

    /**
     * Synchronized on this server, so concurrent first calls run the handshake once. The flag is
     * set only after both the version check and source registration succeed. Any failure leaves it
     * false, and the next call retries from the start.
     */
    private synchronized void remoteInitIfNeeded() throws CommunicationException {
        if (m_remoteInitialized) {
            return;
        }

        try {
            /*
             * Get the service's version and validate it.  If it is not supported, then refuse
             * to continue.
             */
            m_serviceVersion = m_service.validateVersion(Constants.API_VERSION);
            // A null version from the service counts as a mismatch.
            if (m_serviceVersion == null || !VERSION_VALIDATOR.validate(m_serviceVersion)) {
                throw new CommunicationException(Code.VersionMismatch);
            }

            /*
             * Next register our sources with the service.
             */
            m_service.registerSources(CMSApi.instance(m_context).getAllSources(), m_context.getPackageName());
            m_remoteInitialized = true;
        } catch (RemoteException ex) {
            throw new CommunicationException(Code.RemoteException, ex);
        }
    }


    private final Context                         m_context;
    private final CMSServiceCalls                 m_service;
    private final ServiceConnection               m_connection;
    /**
     * Both fields are written only inside the synchronized remoteInitIfNeeded. m_serviceVersion is
     * read elsewhere only after that call has returned.
     */
    private boolean                               m_remoteInitialized;
    private SoftwareVersion             m_serviceVersion;

    /**
     * An inner class, so the UpdateImpl is tied to the server that created the entry. refCount is
     * changed only while s_activeUpdates is locked.
     */
    private final class UpdateEntry {
        UpdateEntry(String source, UpdateImpl.StrategyID strategy) throws CommunicationException {
            update = new UpdateImpl(CMSServerImpl.this, source, strategy);
            refCount = 0;
        }

        final UpdateImpl update;
        int              refCount;
    }
}
