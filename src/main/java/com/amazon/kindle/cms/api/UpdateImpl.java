/*
 * Queues item changes as value snapshots and sends them to the service's updateItems, one call per
 * flush, recording each sent change in the source's SyncState. updateItem and deleteItem queue a
 * Change, and add decides from the strategy and the queue size whether to flush. close flushes and
 * saves the state only when the server reports that the last holder has released it. All methods
 * that change the queue synchronize on this object, so changes from different threads keep one
 * order in the queue, in the call and in the state.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;
import android.os.RemoteException;

import com.amazon.kindle.cms.api.CommunicationException.Code;
import com.amazon.kindle.cms.ipc.UpdateInfo;
import com.amazon.kindle.cms.ipc.UpdatePayload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Update of one source, shared by every holder that CMSServerImpl hands it to. With the Simple
 * strategy each change goes to the service at once; with Bulk, changes are sent in batches of
 * BULK_BATCH_SIZE and on the last close. Each change that reaches the service is added to the
 * source's SyncState, in the order the service applies it, and the state is saved on the last
 * close.
 */
final class UpdateImpl implements Update {
    enum StrategyID {
        Simple,
        Bulk
    }

    /**
     * Fetches the source's SyncState once, through the server's context; every later flush and
     * save uses that same state object.
     */
    UpdateImpl(InternalCMSServer server, String sourceId, StrategyID strategy) throws CommunicationException {
        m_server = server;
        m_sourceId = sourceId;
        m_strategy = strategy;
        m_state = CMSApi.instance(server.getContext()).getSyncState(sourceId);
    }

    /**
     * A change of strategy applies from the next change on; under Simple that change also sends
     * whatever a Bulk update still holds.
     */
    synchronized void setStrategy(StrategyID strategy) {
        m_strategy = strategy;
    }

    @Override
    public synchronized void updateItem(Item item) throws CommunicationException {
        // Only AbstractItem exposes the update info and ids a Change needs, so any other Item is
        // rejected before anything is queued.
        if (!(item instanceof AbstractItem)) {
            throw new IllegalArgumentException("not a publishable item: " + item);
        }
        AbstractItem published = (AbstractItem) item;
        UpdateInfo snapshot;
        String userId;
        // Holding the item's lock reads its update info and user id together, against any other
        // code that also locks the item.
        synchronized (published) {
            snapshot = copyOf(published.getUpdateInfo());
            userId = published.getUserId();
        }
        add(new Change(userId, published.getLibrary(), published.getId(), snapshot));
    }

    @Override
    public synchronized void deleteItem(String userId, Uri library, String itemId) throws CommunicationException {
        // A null payload marks the change as a deletion, both for the service and for the sync
        // state.
        add(new Change(userId, library.toString(), itemId, null));
    }

    @Override
    public void close() throws CommunicationException {
        // releaseUpdate returns false while other holders still hold this update, and their close
        // calls return without flushing; pending Bulk changes wait for the last close.
        if (!m_server.releaseUpdate(m_sourceId)) {
            return;
        }
        synchronized (this) {
            // The state stays locked from the final flush through save, so the saved state
            // includes the last batch.
            m_state.lockForChange();
            try {
                flush();
                m_state.save();
            } finally {
                m_state.unlockForChange();
            }
        }
    }

    /**
     * Example under Bulk: the 50th queued change triggers a flush, so 120 changes go out as 50,
     * then 50, then 20 on the last close.
     */
    private void add(Change change) throws CommunicationException {
        m_pending.add(change);
        if (m_strategy == StrategyID.Simple || m_pending.size() >= BULK_BATCH_SIZE) {
            flush();
        }
    }

    /**
     * Sends the pending changes in one call and adds them to the sync state. They are dropped
     * when the call fails, and the state then leaves them out too.
     */
    private void flush() throws CommunicationException {
        if (m_pending.isEmpty()) {
            return;
        }
        // Copying and clearing the queue before the call means a failing call leaves the queue
        // empty; those changes are not sent again.
        List<Change> changes = new ArrayList<Change>(m_pending);
        m_pending.clear();

        // Splits the changes into the parallel arrays that updateItems takes; index i of every
        // array describes the same change.
        int count = changes.size();
        String[] users = new String[count];
        String[] libraries = new String[count];
        String[] items = new String[count];
        UpdatePayload[] payloads = new UpdatePayload[count];
        for (int i = 0; i < count; i++) {
            Change change = changes.get(i);
            users[i] = change.userId;
            libraries[i] = change.library;
            items[i] = change.itemId;
            payloads[i] = change.payload;
        }

        // Entries are added only after updateItems returns without an exception, so the state
        // holds just the changes of calls that returned, in the order they were sent.
        m_state.lockForChange();
        try {
            try {
                m_server.getService().updateItems(m_sourceId, users, libraries, items, payloads);
            } catch (RemoteException ex) {
                throw new CommunicationException(Code.RemoteException, ex);
            }
            for (Change change : changes) {
                m_state.addEntry(change.userId, change.library, change.itemId, change.payload);
            }
        } finally {
            m_state.unlockForChange();
        }
    }

    /**
     * The fields as they are now, so later changes to the item do not reach a change already made.
     */
    private static UpdateInfo copyOf(UpdateInfo info) throws CommunicationException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            info.writeToPipe(out);
            out.flush();
            UpdateInfo copy = new UpdateInfo();
            copy.readFromPipe(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            return copy;
        } catch (IOException ex) {
            // Any IOException, on the write or on the read, surfaces as a CommunicationException
            // with SerializationProblem, and nothing is queued.
            throw new CommunicationException(Code.SerializationProblem, ex);
        }
    }

    private static final class Change {
        Change(String userId, String library, String itemId, UpdateInfo payload) {
            this.userId = userId;
            this.library = library;
            this.itemId = itemId;
            this.payload = payload;
        }

        final String userId;
        final String library;
        final String itemId;
        final UpdateInfo payload;
    }

    /**
     * Bulk flushes as soon as the queue holds this many changes.
     */
    private static final int BULK_BATCH_SIZE = 50;

    private final InternalCMSServer m_server;
    private final String m_sourceId;
    private final SyncState m_state;
    /**
     * Changes not yet sent, in call order; guarded by this object's monitor.
     */
    private final List<Change> m_pending = new ArrayList<Change>();
    private StrategyID m_strategy;
}
