/*
 * Implements Query by running each request through its own QueryReader. An Initiator sends the
 * request to the service with the pipe's descriptor, the header row builds an ItemExtractor, and
 * each later row becomes a DocItem or a CollectionItem that is handed to the caller's
 * ContentReader. The only state shared across calls is the closed flag, which is checked under
 * this object's lock before each run; the query itself runs outside the lock.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.amazon.kindle.cms.ipc.CMSServiceCalls;
import com.amazon.kindle.cms.ipc.QueryRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs each query through its own QueryReader and turns the rows into items: documents into
 * DocItems and collections into CollectionItems, both with their consumer ids. Rows of other
 * libraries are skipped.
 */
final class QueryImpl implements Query {
    /**
     * The server provides both the Context for QueryReader and the service the Initiators call.
     */
    QueryImpl(InternalCMSServer server) {
        m_server = server;
    }

    @Override
    public Item queryItem(final String itemId, final String library) throws CommunicationException {
        // Collects items through an ordinary ContentReader and returns the first one; if the
        // service's only row is from an unhandled library, it is skipped and the result is null.
        final List<Item> found = new ArrayList<Item>();
        run(new Initiator() {
            @Override
            public void initiate(CMSServiceCalls service, ParcelFileDescriptor pfd) throws RemoteException {
                service.queryItem(library, itemId, pfd);
            }
        }, new ContentReader<Item>() {
            @Override
            protected void processItem(Item item) {
                found.add(item);
            }
        });
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public void queryLibrary(final LibraryType library, ContentReader<Item> reader, final Uri source)
        throws CommunicationException
    {
        run(new Initiator() {
            @Override
            public void initiate(CMSServiceCalls service, ParcelFileDescriptor pfd) throws RemoteException {
                // A null source goes to the service as null and means all sources; otherwise the
                // uri is sent as its string form.
                service.queryLibrary(library.getLibrary(), source == null ? null : source.toString(), pfd);
            }
        }, reader);
    }

    @Override
    public void queryCollectionMembership(final Long itemConsumerId, ContentReader<Item> reader)
        throws CommunicationException
    {
        run(new Initiator() {
            @Override
            public void initiate(CMSServiceCalls service, ParcelFileDescriptor pfd) throws RemoteException {
                // Membership calls pass the consumer id as a Long, so a null id reaches the
                // service unchanged.
                service.queryCollectionMembership(itemConsumerId, pfd);
            }
        }, reader);
    }

    @Override
    public void queryItemMembership(final Long collectionConsumerId, ContentReader<Item> reader)
        throws CommunicationException
    {
        run(new Initiator() {
            @Override
            public void initiate(CMSServiceCalls service, ParcelFileDescriptor pfd) throws RemoteException {
                service.queryItemMembership(collectionConsumerId, pfd);
            }
        }, reader);
    }

    /**
     * Ends the query session; the query cannot be used after.
     */
    @Override
    public synchronized void close() throws CommunicationException {
        // Only sets the flag; a run that has already passed its check goes on to the end.
        m_closed = true;
    }

    private interface Initiator {
        void initiate(CMSServiceCalls service, ParcelFileDescriptor pfd) throws RemoteException;
    }

    private void run(final Initiator initiator, final ContentReader<Item> reader) throws CommunicationException {
        // The flag is read under the lock, but the query runs after the lock is released, so two
        // runs on one QueryImpl can overlap.
        synchronized (this) {
            if (m_closed) {
                throw new IllegalStateException("query is closed");
            }
        }

        // Each run uses a fresh QueryReader, and the finally block closes it even when reading or
        // extracting throws.
        QueryReader scan = new QueryReader();
        try {
            scan.read(m_server.getContext(), new QueryReader.Query() {
                // Set by processHeader; processRow relies on the header arriving before any row,
                // or m_extractor is still null.
                ItemExtractor m_extractor;

                @Override
                public void initiate(ParcelFileDescriptor pfd) throws RemoteException {
                    initiator.initiate(m_server.getService(), pfd);
                }

                @Override
                public void processHeader(QueryRow header) throws IOException {
                    m_extractor = new ItemExtractor(header);
                }

                @Override
                public void processRow(QueryRow row) throws IOException {
                    // Rows of libraries other than documents and collections come back null and
                    // never reach the caller's reader.
                    Item item = m_extractor.extract(row);
                    if (item != null) {
                        reader.putItem(item);
                    }
                }
            });
        } finally {
            scan.close();
        }
    }

    /**
     * Reads items from rows whose header names the columns id, type, key, user, title, sort_title
     * and kind.
     */
    private static final class ItemExtractor {
        /**
         * All seven columns are required even though collection rows leave user unused and
         * document rows leave kind unused; a header lacking any of them fails the whole query.
         */
        ItemExtractor(QueryRow header) throws IOException {
            m_id = PipeReader.requireColumn(header, "id");
            m_type = PipeReader.requireColumn(header, "type");
            m_key = PipeReader.requireColumn(header, "key");
            m_user = PipeReader.requireColumn(header, "user");
            m_title = PipeReader.requireColumn(header, "title");
            m_sortTitle = PipeReader.requireColumn(header, "sort_title");
            m_kind = PipeReader.requireColumn(header, "kind");
        }

        /**
         * @return the item, or null for a library this library does not build items for
         */
        Item extract(QueryRow row) throws IOException {
            try {
                String type = row.getString(m_type);
                // The producer id comes from key and the consumer id from id; documents also carry
                // the user column.
                if (DOCS_LIBRARY.equals(type)) {
                    return new DocItem(row.getString(m_key), row.getString(m_user), row.getLong(m_id),
                                       row.getString(m_title), row.getString(m_sortTitle));
                }
                if (CollectionItem.LIBRARY.equals(type)) {
                    // kind may be null here; CollectionItem checks it only when getCollectionKind
                    // is called.
                    return new CollectionItem(row.getString(m_key), row.getLong(m_id),
                                              row.getString(m_title), row.getString(m_sortTitle),
                                              row.getInt(m_kind));
                }
                return null;
            } catch (RuntimeException ex) {
                throw new IOException("bad item row", ex);
            }
        }

        /**
         * Computed once per class load from DocItem's library uri, and compared with the row's
         * type column as a string.
         */
        private static final String DOCS_LIBRARY = DocItem.getLibraryUri().toString();

        private final int m_id;
        private final int m_type;
        private final int m_key;
        private final int m_user;
        private final int m_title;
        private final int m_sortTitle;
        private final int m_kind;
    }

    private final InternalCMSServer m_server;
    private boolean m_closed;
}
