/*
 * Base for published items whose state is an UpdateInfo of numbered fields, changed under the
 * item's lock. getTitle reads fields 2 and 3 into a SortableName. doReportDownloadProgressChange
 * packs a percentage into chosen bits of field 1 and then pushes the item through a server update.
 * doSetUserStatus swaps in a user's status and last access and tells whether they differed.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

import com.amazon.kindle.cms.api.consumer.ContentException;
import com.amazon.kindle.cms.ipc.UpdateInfo;

import java.util.Date;

/**
 * An item that a producer publishes: its id, library and user, and the numbered fields sent to the
 * service. Every item type keeps its title in fields 2 (title) and 3 (sort title), and its
 * location in field 1.
 */
public abstract class AbstractItem extends Item {
    /**
     * A new item starts with an empty UpdateInfo and no consumer id.
     */
    AbstractItem(String id, String library, String userId) {
        this(id, library, userId, null, new UpdateInfo());
    }

    AbstractItem(String id, String library, String userId, Long consumerId, UpdateInfo info) {
        super(id, consumerId);
        m_library = library;
        m_userId = userId;
        m_info = info;
    }

    @Override
    public SortableName getTitle(Localizer localizer) throws ContentException {
        final Object title;
        final Object sortTitle;
        // The two fields are read as one pair under the lock; the SortableName work runs after the
        // lock is released.
        synchronized (this) {
            title = m_info.getField(2);
            sortTitle = m_info.getField(3);
        }
        if (!(title instanceof String)) {
            throw new ContentException("item " + getId() + " has no title");
        }
        SortableName name = new SortableName((String) title, (sortTitle instanceof String) ? (String) sortTitle : null);
        name.handleLocaleChange(localizer);
        return name;
    }

    UpdateInfo getUpdateInfo() {
        return m_info;
    }

    String getLibrary() {
        return m_library;
    }

    synchronized String getUserId() {
        return m_userId;
    }

    /**
     * Puts the progress into the given bits of the location field (field 1), then sends the item
     * through an update of the source.
     */
    void doReportDownloadProgressChange(CMSServer server, Uri source, Progress progress, int mask, int shift)
        throws CommunicationException
    {
        synchronized (this) {
            Object location = m_info.getField(1);
            // A missing or non-Integer location counts as 0. Example: location 0xFF00, mask 0xFF,
            // shift 0 and 42 percent give 0xFF00 | 0x2A = 0xFF2A; bits outside the mask survive,
            // and anything shifted past the mask is cut off.
            int value = (location instanceof Integer) ? (Integer) location : 0;
            value = (value & ~mask) | ((progress.asPercentage() << shift) & mask);
            m_info.setField(1, value);
        }

        // The update is sent outside the lock, and close runs even when updateItem throws.
        Update update = server.beginUpdate(source);
        try {
            update.updateItem(this);
        } finally {
            update.close();
        }
    }

    /**
     * Makes the item carry the status of the given user: the packed status (field 4) and the last
     * access (field 5).
     *
     * @return true when the user or the status differs from what the item carried
     */
    synchronized boolean doSetUserStatus(String userId, int status, Date lastAccess) {
        Object oldStatus = m_info.getField(4);
        Object oldAccess = m_info.getField(5);
        // userId must not be null; a null lastAccess counts as unchanged only when the stored one
        // is null too.
        boolean changed = !userId.equals(m_userId)
            || !Integer.valueOf(status).equals(oldStatus)
            || (lastAccess == null ? oldAccess != null : !lastAccess.equals(oldAccess));

        // The fields are overwritten even when nothing changed; the return value is the only
        // signal of a change.
        m_userId = userId;
        m_info.setField(4, status);
        m_info.setField(5, lastAccess);
        return changed;
    }

    private final String m_library;
    private String m_userId;
    private final UpdateInfo m_info;
}
