/*
 * Binder contract for the CMS Content Service, with Stub for the receiving side and Proxy for the
 * calling side. Each Proxy method writes the interface token and its arguments into a Parcel in a
 * fixed order, transacts under its TRANSACTION_ code and waits for the reply. Stub.onTransact
 * checks the token, reads the arguments in the same order, calls the implementation and writes
 * back the status plus any result. The two sides share only the descriptor, the codes and that
 * order, so a signature change must update the Proxy writer and Stub reader, and writePayloads
 * with readPayloads, together.
 */
package com.amazon.kindle.cms.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

/**
 * The CMS Content Service contract. The library binds the service and calls it through this
 * interface; the service calls back into the app through AppCallback. Query results are written by
 * the service as QueryRows to the write end of a pipe it is given, ending with the end marker.
 * Stub.asInterface returns the binder's own object for a service in this process, and a Proxy that
 * marshals each call otherwise.
 */
public interface CMSServiceCalls extends IInterface
{
    /**
     * Returns the service's own version, or null when it does not serve a client of this version.
     */
    SoftwareVersion validateVersion(SoftwareVersion clientVersion) throws RemoteException;

    /**
     * Records the sources of a package, so that verbs for their items are sent to that package's
     * CallbackService.
     */
    void registerSources(List<String> sources, String packageName) throws RemoteException;

    /**
     * Starts a sync session of a source: its sync hash is reset, and endSync removes the items of
     * the source that were not updated since.
     */
    void beginSync(String source) throws RemoteException;

    /**
     * Call this after the session's updateItems calls have returned, since the removal spares only
     * the items updated before it.
     */
    void endSync(String source) throws RemoteException;

    /**
     * The hash of all updates of the source since its last beginSync, computed as the client's
     * SyncState computes it; null if the source never synced.
     */
    String getSyncHash(String source) throws RemoteException;

    /**
     * verb travels as a plain int and is not checked on either side of this interface; fromUser
     * travels as 1 or 0.
     */
    void addFavoriteForUser(String user, String library, String item, int verb, boolean fromUser)
        throws RemoteException;

    /**
     * Takes no verb, unlike addFavoriteForUser.
     */
    void removeFavoriteForUser(String user, String library, String item, boolean fromUser)
        throws RemoteException;

    /**
     * Writes the favorites of a user ("." = every user) in a library (null = every library) to out:
     * a header row (user, type, key, verb, from_user), one row per entry, then the end marker.
     */
    void readFavorites(String user, String library, ParcelFileDescriptor out)
        throws RemoteException;

    /**
     * Same arguments as removeFromCarouselForUser; addToCarouselForUserAccessed adds the accessed
     * flag on top of these.
     */
    void addToCarouselForUser(String user, String library, String item, boolean fromUser)
        throws RemoteException;

    void removeFromCarouselForUser(String user, String library, String item, boolean fromUser)
        throws RemoteException;

    /**
     * Writes the carousel entries of a user ("." = every user) in a library (null = every library)
     * to out: a header row (user, type, key, from_user, accessed), one row per entry, then the end
     * marker.
     */
    void readCarousel(String user, String library, ParcelFileDescriptor out) throws RemoteException;

    /**
     * Removes every carousel entry of the user in the library.
     */
    void removeAllFromCarousel(String user, String library) throws RemoteException;

    /**
     * Takes no source or user; only the library and the item identify the changed thumbnail.
     */
    void notifyThumbnailChange(String library, String item) throws RemoteException;

    /**
     * Paired with notifyFTUEEnd for the same source and library.
     */
    void notifyFTUEStart(String source, String library) throws RemoteException;

    /**
     * Closes what notifyFTUEStart opened for the same source and library.
     */
    void notifyFTUEEnd(String source, String library) throws RemoteException;

    /**
     * Sends the given verbs on the given items (library uris match all their items) of the source
     * to target instead.
     */
    void redirectVerbs(String source, List<String> items, List<String> verbs, String target, String targetId)
        throws RemoteException;

    /**
     * Adds, replaces or deletes items of a source, in order. Entry i is the item items[i] of
     * library libraries[i] with user status of users[i]; a null payload deletes it. Each entry is
     * added to the source's sync hash as user (unless empty), library, item id, then the payload
     * digest.
     */
    void updateItems(String source, String[] users, String[] libraries, String[] items, UpdatePayload[] payloads)
        throws RemoteException;

    /**
     * Writes the item with this producer id in the library: a header row (id, type, key, user,
     * title, sort_title, kind), at most one item row, then the end marker. id is the consumer id
     * (long); kind is set for collections only.
     */
    void queryItem(String library, String item, ParcelFileDescriptor out) throws RemoteException;

    /**
     * Writes every item of the library, of the given source or of all sources when source is null,
     * in the form of queryItem.
     */
    void queryLibrary(String library, String source, ParcelFileDescriptor out)
        throws RemoteException;

    /**
     * Writes the collections that hold the item with this consumer id, in the form of queryItem.
     */
    void queryCollectionMembership(long itemId, ParcelFileDescriptor out) throws RemoteException;

    /**
     * Writes the items held by the collection with this consumer id, in the form of queryItem.
     */
    void queryItemMembership(long collectionId, ParcelFileDescriptor out) throws RemoteException;

    /**
     * As addToCarouselForUser; accessed also marks the entry as accessed now, which moves it to the
     * front.
     */
    void addToCarouselForUserAccessed(String user, String library, String item, boolean fromUser, boolean accessed)
        throws RemoteException;

    /**
     * Creates an empty collection in library kindle.content.collections and returns its consumer
     * id, or -1 on failure.
     */
    long createCollection(String title, String sortTitle, String languageTag, int kind, String phonetic)
        throws RemoteException;

    /**
     * Both arguments are consumer ids, such as createCollection returns; both are longs,
     * collection id first.
     */
    void addToCollection(long collectionId, long itemId) throws RemoteException;

    /**
     * Same wire shape as addToCollection, collection id first.
     */
    void removeFromCollection(long collectionId, long itemId) throws RemoteException;

    /**
     * Receiving side: unmarshals each transaction and calls the abstract method. Argument read order
     * must match the write order in Proxy exactly.
     */
    public static abstract class Stub extends Binder implements CMSServiceCalls
    {
        /**
         * Every Proxy call writes this as the interface token, and enforceInterface checks it;
         * both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.amazon.kindle.cms.ipc.CMSServiceCalls";

        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and these numbers are
         * what goes on the wire, so both processes must agree on each one.
         */
        static final int TRANSACTION_validateVersion = 1;
        static final int TRANSACTION_registerSources = 2;
        static final int TRANSACTION_beginSync = 3;
        static final int TRANSACTION_endSync = 4;
        static final int TRANSACTION_getSyncHash = 5;
        static final int TRANSACTION_addFavoriteForUser = 6;
        static final int TRANSACTION_removeFavoriteForUser = 7;
        static final int TRANSACTION_readFavorites = 8;
        static final int TRANSACTION_addToCarouselForUser = 9;
        static final int TRANSACTION_removeFromCarouselForUser = 10;
        static final int TRANSACTION_readCarousel = 11;
        static final int TRANSACTION_removeAllFromCarousel = 12;
        static final int TRANSACTION_notifyThumbnailChange = 13;
        static final int TRANSACTION_notifyFTUEStart = 14;
        static final int TRANSACTION_notifyFTUEEnd = 15;
        static final int TRANSACTION_redirectVerbs = 16;
        static final int TRANSACTION_updateItems = 17;
        static final int TRANSACTION_queryItem = 18;
        static final int TRANSACTION_queryLibrary = 19;
        static final int TRANSACTION_queryCollectionMembership = 20;
        static final int TRANSACTION_queryItemMembership = 21;
        static final int TRANSACTION_addToCarouselForUserAccessed = 22;
        static final int TRANSACTION_createCollection = 23;
        static final int TRANSACTION_addToCollection = 24;
        static final int TRANSACTION_removeFromCollection = 25;

        public Stub()
        {
            // attachInterface registers this object under DESCRIPTOR, which lets
            // queryLocalInterface in asInterface find it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder from this process returns the service object itself,
         * so calls skip Parcels entirely and argument objects are passed by reference. Any other
         * binder is wrapped in a new Proxy on each call.
         */
        public static CMSServiceCalls asInterface(final IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // queryLocalInterface returns non-null only for a binder in this process whose object
            // called attachInterface with this descriptor.
            final IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CMSServiceCalls)
            {
                return (CMSServiceCalls) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            // On the Stub the binder is the object itself; Proxy returns the remote binder
            // instead.
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
            throws RemoteException
        {
            // Each case below reads exactly the arguments its Proxy method wrote, in the same
            // order; reading one value too many or too few would shift every later value.
            switch (code)
            {
            // INTERFACE_TRANSACTION is the platform's descriptor query; it is answered without
            // enforceInterface.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_validateVersion:
            {
                // enforceInterface reads the token Proxy wrote and throws SecurityException if it
                // is not DESCRIPTOR, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                // A nullable parcelable arrives as an int flag: nonzero means the object follows,
                // and 0 gives null.
                final SoftwareVersion _arg0 = (data.readInt() != 0)
                    ? SoftwareVersion.CREATOR.createFromParcel(data) : null;
                final SoftwareVersion _result = validateVersion(_arg0);
                // writeNoException comes before the result, so Proxy's readException finds the
                // status where it expects it and then reads the flag.
                reply.writeNoException();
                // A null result is sent as 0 with nothing after it; Proxy reads the same flag
                // back.
                if (_result != null)
                {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 0);
                }
                else
                {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_registerSources:
            {
                data.enforceInterface(DESCRIPTOR);
                // createStringArrayList reads the list that Proxy wrote with writeStringList; a
                // list written as null comes back as null.
                final List<String> _arg0 = data.createStringArrayList();
                final String _arg1 = data.readString();
                registerSources(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_beginSync:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                beginSync(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_endSync:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                endSync(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSyncHash:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _result = getSyncHash(_arg0);
                reply.writeNoException();
                // A null hash, for a source that never synced, is written with writeString and
                // read back as null.
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_addFavoriteForUser:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                final String _arg2 = data.readString();
                final int _arg3 = data.readInt();
                // Booleans travel as ints; any nonzero value reads as true.
                final boolean _arg4 = data.readInt() != 0;
                addFavoriteForUser(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeFavoriteForUser:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                final String _arg2 = data.readString();
                final boolean _arg3 = data.readInt() != 0;
                removeFavoriteForUser(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_readFavorites:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                // The descriptor that Proxy parceled arrives as this process's own
                // ParcelFileDescriptor for the same pipe, and the service writes its rows to it.
                final ParcelFileDescriptor _arg2 = (data.readInt() != 0)
                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                readFavorites(_arg0, _arg1, _arg2);
                reply.writeNoException();
                // Only the status goes back in the reply; the rows travel through the pipe alone.
                return true;
            }
            case TRANSACTION_addToCarouselForUser:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                final String _arg2 = data.readString();
                final boolean _arg3 = data.readInt() != 0;
                addToCarouselForUser(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeFromCarouselForUser:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                final String _arg2 = data.readString();
                final boolean _arg3 = data.readInt() != 0;
                removeFromCarouselForUser(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_readCarousel:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                final ParcelFileDescriptor _arg2 = (data.readInt() != 0)
                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                readCarousel(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeAllFromCarousel:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                // Two strings, user then library, with no flag, in the order Proxy writes them.
                removeAllFromCarousel(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyThumbnailChange:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                notifyThumbnailChange(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyFTUEStart:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                notifyFTUEStart(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyFTUEEnd:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                notifyFTUEEnd(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_redirectVerbs:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                // items and verbs are read as two separate lists; nothing here checks that their
                // lengths match or that they relate by index.
                final List<String> _arg1 = data.createStringArrayList();
                final List<String> _arg2 = data.createStringArrayList();
                final String _arg3 = data.readString();
                final String _arg4 = data.readString();
                redirectVerbs(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_updateItems:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                // Three string arrays in users, libraries, items order, then the payloads;
                // createStringArray returns null for an array written as null. Lengths are not
                // compared here, so any mismatch reaches updateItems unchanged.
                final String[] _arg1 = data.createStringArray();
                final String[] _arg2 = data.createStringArray();
                final String[] _arg3 = data.createStringArray();
                // Payloads use their own count-prefixed format rather than a typed array; see
                // readPayloads.
                final UpdatePayload[] _arg4 = readPayloads(data);
                updateItems(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryItem:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                final ParcelFileDescriptor _arg2 = (data.readInt() != 0)
                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                queryItem(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryLibrary:
            {
                data.enforceInterface(DESCRIPTOR);
                // source may be null here, which the contract takes as all sources.
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                final ParcelFileDescriptor _arg2 = (data.readInt() != 0)
                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                queryLibrary(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryCollectionMembership:
            {
                data.enforceInterface(DESCRIPTOR);
                // Ids are longs, read with readLong to pair with writeLong in Proxy.
                final long _arg0 = data.readLong();
                final ParcelFileDescriptor _arg1 = (data.readInt() != 0)
                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                queryCollectionMembership(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_queryItemMembership:
            {
                data.enforceInterface(DESCRIPTOR);
                final long _arg0 = data.readLong();
                final ParcelFileDescriptor _arg1 = (data.readInt() != 0)
                    ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                queryItemMembership(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addToCarouselForUserAccessed:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                final String _arg2 = data.readString();
                final boolean _arg3 = data.readInt() != 0;
                // Two flags in order: fromUser, then accessed.
                final boolean _arg4 = data.readInt() != 0;
                addToCarouselForUserAccessed(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_createCollection:
            {
                data.enforceInterface(DESCRIPTOR);
                final String _arg0 = data.readString();
                final String _arg1 = data.readString();
                final String _arg2 = data.readString();
                final int _arg3 = data.readInt();
                final String _arg4 = data.readString();
                // The new collection's consumer id, or -1, is written as a long after the status.
                final long _result = createCollection(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_addToCollection:
            {
                data.enforceInterface(DESCRIPTOR);
                // The collection id is read first, then the item id.
                final long _arg0 = data.readLong();
                final long _arg1 = data.readLong();
                addToCollection(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeFromCollection:
            {
                data.enforceInterface(DESCRIPTOR);
                final long _arg0 = data.readLong();
                final long _arg1 = data.readLong();
                removeFromCollection(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            }
            // Any other code goes to Binder's own onTransact, which handles platform codes and
            // otherwise returns false.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * An int count (-1 for a null array), then each payload as UpdatePayload.writePayload
         * writes it.
         */
        static void writePayloads(final Parcel out, final UpdatePayload[] payloads)
        {
            // -1 keeps a null array distinct from an empty one: null writes -1, and an empty array
            // writes 0 and nothing else.
            if (payloads == null)
            {
                out.writeInt(-1);
                return;
            }
            out.writeInt(payloads.length);
            for (final UpdatePayload payload : payloads)
            {
                // Elements are passed unchanged, including the null payloads that mark deletions;
                // readPayload must read back exactly what writePayload wrote for each.
                UpdatePayload.writePayload(out, payload);
            }
        }

        /**
         * Mirror of writePayloads: reads the count, then that many payloads through
         * UpdatePayload.readPayload. Example: a count of 3 gives a three-element array, 0 an empty
         * array, and -1 null.
         */
        static UpdatePayload[] readPayloads(final Parcel in)
        {
            final int count = in.readInt();
            // Any negative count, not only -1, is read as a null array.
            if (count < 0)
            {
                return null;
            }
            final UpdatePayload[] payloads = new UpdatePayload[count];
            for (int i = 0; i < count; i++)
            {
                payloads[i] = UpdatePayload.readPayload(in);
            }
            return payloads;
        }

        /**
         * Calling side, used when the service lives in another process; it keeps only the remote
         * binder and holds no mutable state of its own.
         */
        private static class Proxy implements CMSServiceCalls
        {
            private final IBinder mRemote;

            Proxy(final IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                // Returns the binder this Proxy wraps, so calling asInterface on it again yields a
                // Proxy for the same service.
                return mRemote;
            }

            @Override
            public SoftwareVersion validateVersion(final SoftwareVersion clientVersion)
                throws RemoteException
            {
                // Every Proxy method has this shape: two pooled Parcels, the token, the arguments,
                // a blocking transact with flags 0, readException, then any result. The finally
                // block returns both Parcels to the pool even when transact or readException
                // throws.
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    // The token must come first, because enforceInterface reads it on the service
                    // side before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the same null flag that onTransact reads: 1 followed by the version,
                    // or 0 alone.
                    if (clientVersion != null)
                    {
                        _data.writeInt(1);
                        clientVersion.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes the call synchronous: transact returns only after onTransact
                    // on the other side has written the reply.
                    mRemote.transact(Stub.TRANSACTION_validateVersion, _data, _reply, 0);
                    // readException rethrows in this process an exception that the service side
                    // wrote into the reply; if there is none, reading continues at the result.
                    _reply.readException();
                    // Null when the service sends flag 0, that is, when it does not serve this
                    // client version.
                    return (_reply.readInt() != 0)
                        ? SoftwareVersion.CREATOR.createFromParcel(_reply) : null;
                }
                finally
                {
                    // Both Parcels must be recycled exactly once, and neither may be used after
                    // this point.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerSources(final List<String> sources, final String packageName)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is written with length -1 and comes back as null from
                    // createStringArrayList.
                    _data.writeStringList(sources);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_registerSources, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void beginSync(final String source) throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(source);
                    mRemote.transact(Stub.TRANSACTION_beginSync, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void endSync(final String source) throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(source);
                    mRemote.transact(Stub.TRANSACTION_endSync, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSyncHash(final String source) throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(source);
                    mRemote.transact(Stub.TRANSACTION_getSyncHash, _data, _reply, 0);
                    _reply.readException();
                    // The hash string follows the status directly; it comes back null for a source
                    // that never synced.
                    return _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addFavoriteForUser(final String user, final String library, final String item, final int verb, final boolean fromUser)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(user);
                    _data.writeString(library);
                    _data.writeString(item);
                    // verb sits between item and fromUser, matching the read order in onTransact.
                    _data.writeInt(verb);
                    // Booleans are written as 1 or 0.
                    _data.writeInt(fromUser ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_addFavoriteForUser, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeFavoriteForUser(final String user, final String library, final String item, final boolean fromUser)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(user);
                    _data.writeString(library);
                    _data.writeString(item);
                    // removeFavoriteForUser sends no verb, so its fourth value is the fromUser
                    // flag rather than an int verb.
                    _data.writeInt(fromUser ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_removeFavoriteForUser, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void readFavorites(final String user, final String library, final ParcelFileDescriptor out)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(user);
                    _data.writeString(library);
                    // The pipe's write end is parceled after flag 1; with flags 0, the caller's
                    // descriptor stays open and remains the caller's to close.
                    if (out != null)
                    {
                        _data.writeInt(1);
                        out.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // Returns once the service's readFavorites returns; the reply carries only the
                    // status, and no rows.
                    mRemote.transact(Stub.TRANSACTION_readFavorites, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addToCarouselForUser(final String user, final String library, final String item, final boolean fromUser)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(user);
                    _data.writeString(library);
                    _data.writeString(item);
                    _data.writeInt(fromUser ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_addToCarouselForUser, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeFromCarouselForUser(final String user, final String library, final String item, final boolean fromUser)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(user);
                    _data.writeString(library);
                    _data.writeString(item);
                    _data.writeInt(fromUser ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_removeFromCarouselForUser, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void readCarousel(final String user, final String library, final ParcelFileDescriptor out)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(user);
                    _data.writeString(library);
                    // A null descriptor is sent as flag 0 and arrives as null on the service side.
                    if (out != null)
                    {
                        _data.writeInt(1);
                        out.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_readCarousel, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeAllFromCarousel(final String user, final String library)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // user then library, with no flag or descriptor.
                    _data.writeString(user);
                    _data.writeString(library);
                    mRemote.transact(Stub.TRANSACTION_removeAllFromCarousel, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyThumbnailChange(final String library, final String item)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(library);
                    _data.writeString(item);
                    mRemote.transact(Stub.TRANSACTION_notifyThumbnailChange, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyFTUEStart(final String source, final String library)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same wire shape as notifyFTUEEnd; only the transaction code tells the two
                    // apart.
                    _data.writeString(source);
                    _data.writeString(library);
                    mRemote.transact(Stub.TRANSACTION_notifyFTUEStart, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyFTUEEnd(final String source, final String library)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(source);
                    _data.writeString(library);
                    mRemote.transact(Stub.TRANSACTION_notifyFTUEEnd, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void redirectVerbs(final String source, final List<String> items, final List<String> verbs, final String target, final String targetId)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(source);
                    // items and verbs are written as two independent lists, each with its own
                    // length.
                    _data.writeStringList(items);
                    _data.writeStringList(verbs);
                    _data.writeString(target);
                    _data.writeString(targetId);
                    mRemote.transact(Stub.TRANSACTION_redirectVerbs, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateItems(final String source, final String[] users, final String[] libraries, final String[] items, final UpdatePayload[] payloads)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(source);
                    // The three arrays and the payloads are written as separate length-prefixed
                    // sequences. Nothing here checks that their lengths agree; UpdateImpl.flush
                    // builds them with equal lengths.
                    _data.writeStringArray(users);
                    _data.writeStringArray(libraries);
                    _data.writeStringArray(items);
                    // Payloads go through writePayloads, so their count-prefixed format matches
                    // readPayloads in onTransact.
                    Stub.writePayloads(_data, payloads);
                    mRemote.transact(Stub.TRANSACTION_updateItems, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryItem(final String library, final String item, final ParcelFileDescriptor out)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(library);
                    _data.writeString(item);
                    if (out != null)
                    {
                        _data.writeInt(1);
                        out.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // The item row, if there is one, is read from the other end of the pipe, not
                    // from this reply.
                    mRemote.transact(Stub.TRANSACTION_queryItem, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryLibrary(final String library, final String source, final ParcelFileDescriptor out)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(library);
                    // A null source is written as a null string and read back as null, which the
                    // contract takes as all sources.
                    _data.writeString(source);
                    if (out != null)
                    {
                        _data.writeInt(1);
                        out.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_queryLibrary, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryCollectionMembership(final long itemId, final ParcelFileDescriptor out)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The item's consumer id as a long. queryItemMembership sends a collection id
                    // in the same slot, so only the transaction code tells the two requests apart.
                    _data.writeLong(itemId);
                    if (out != null)
                    {
                        _data.writeInt(1);
                        out.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_queryCollectionMembership, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void queryItemMembership(final long collectionId, final ParcelFileDescriptor out)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(collectionId);
                    if (out != null)
                    {
                        _data.writeInt(1);
                        out.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_queryItemMembership, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addToCarouselForUserAccessed(final String user, final String library, final String item, final boolean fromUser, final boolean accessed)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(user);
                    _data.writeString(library);
                    _data.writeString(item);
                    // fromUser is written before accessed, the order in which onTransact reads
                    // them.
                    _data.writeInt(fromUser ? 1 : 0);
                    _data.writeInt(accessed ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_addToCarouselForUserAccessed, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long createCollection(final String title, final String sortTitle, final String languageTag, final int kind, final String phonetic)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(title);
                    _data.writeString(sortTitle);
                    _data.writeString(languageTag);
                    // kind is an int written between languageTag and phonetic.
                    _data.writeInt(kind);
                    _data.writeString(phonetic);
                    mRemote.transact(Stub.TRANSACTION_createCollection, _data, _reply, 0);
                    _reply.readException();
                    // The long result follows the status; the contract uses -1 for failure.
                    return _reply.readLong();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addToCollection(final long collectionId, final long itemId)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Collection id first, then item id. Both are longs, so swapped arguments
                    // would still marshal and nothing would detect the swap.
                    _data.writeLong(collectionId);
                    _data.writeLong(itemId);
                    mRemote.transact(Stub.TRANSACTION_addToCollection, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeFromCollection(final long collectionId, final long itemId)
                throws RemoteException
            {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same order as addToCollection: collection id, then item id.
                    _data.writeLong(collectionId);
                    _data.writeLong(itemId);
                    mRemote.transact(Stub.TRANSACTION_removeFromCollection, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
