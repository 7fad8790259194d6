/*
 * Turns one broadcast intent into one handler call. parse checks the action, reads the operation,
 * consumer id and key, then picks the handler method by operation. Download events also read the
 * type and the packed location int, which ContentItemParser splits into a percentage and an
 * ItemLocation. Update events wrap the payload bundle in UrgentUpdatePayload. A malformed
 * broadcast raises ContentException and never reaches the handler.
 */
package com.amazon.kindle.cms.api.consumer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.Progress;

/**
 * Decodes the content update broadcasts of the CMS and passes each to a handler. A broadcast
 * tells of one event on one item: its operation, the item's consumer id, producer key and type
 * (library), and for downloads and updates the packed location field (bits 0 to 4 the location,
 * bits 5 to 11 the download percentage).
 */
public final class CMSBroadcastParser {
    /**
     * The action, extra names and operation names make up the broadcast's contract; the sender
     * must use exactly these strings.
     */
    public static final String ACTION_CONTENT_UPDATE = "com.amazon.kindle.cms.CONTENT_UPDATE";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_LOCATION = "location";
    public static final String EXTRA_PAYLOAD = "payload";

    public static final String OPERATION_ADD = "add";
    public static final String OPERATION_UPDATE = "update";
    public static final String OPERATION_DOWNLOAD = "download";
    public static final String OPERATION_DELETE = "delete";
    public static final String OPERATION_THUMBNAIL = "thumbnail";

    /**
     * Receives the decoded events. The first argument is the item's consumer id, the second its
     * producer key.
     */
    public interface DownloadBroadcastHandler {
        void onItemAdd(long consumerId, String id);

        void onItemUpdate(long consumerId, String id, UrgentUpdatePayload payload);

        /**
         * @param type the item's type, such as {@link CMSContentProvider#DOC_ITEM_TYPE}
         */
        void onDownloadUpdate(long consumerId, String id, String type, int downloadProgress, ItemLocation location);

        void onItemDelete(long consumerId, String id);

        void onThumbnailChange(long consumerId, String id);
    }

    /**
     * The columns of an item that changed, by content provider column name.
     */
    public static final class UrgentUpdatePayload {
        /**
         * A missing payload bundle becomes an empty one, so the getters return null instead of
         * failing.
         */
        UrgentUpdatePayload(Bundle fields) {
            m_fields = (fields == null) ? new Bundle() : fields;
        }

        /**
         * Any stored value comes back as its toString, so a number column reads as its decimal
         * text; a missing column gives null.
         */
        public String getString(String column) {
            Object value = m_fields.get(column);
            return (value == null) ? null : value.toString();
        }

        /**
         * Only Number values convert; a column stored as text, such as "5", gives null, not 5.
         */
        public Long getLong(String column) {
            Object value = m_fields.get(column);
            return (value instanceof Number) ? ((Number) value).longValue() : null;
        }

        private final Bundle m_fields;
    }

    public CMSBroadcastParser(DownloadBroadcastHandler handler) {
        m_handler = handler;
        m_contentParser = new ContentItemParser();
    }

    /**
     * Passes a content update broadcast to the handler; other intents are ignored.
     *
     * @throws ContentException when the broadcast cannot be decoded
     */
    public void parse(Context context, Intent intent) throws ContentException {
        // The action is checked first, so unrelated intents return quietly and never raise an
        // exception.
        if (!ACTION_CONTENT_UPDATE.equals(intent.getAction())) {
            return;
        }

        String operation = intent.getStringExtra(EXTRA_OPERATION);
        // A missing id extra yields -1, which is passed on unchanged; only the operation and the
        // key are required.
        long consumerId = intent.getLongExtra(EXTRA_ID, -1);
        String key = intent.getStringExtra(EXTRA_KEY);
        if (operation == null || key == null) {
            throw new ContentException("content update without operation or key");
        }

        if (OPERATION_ADD.equals(operation)) {
            m_handler.onItemAdd(consumerId, key);
        } else if (OPERATION_UPDATE.equals(operation)) {
            m_handler.onItemUpdate(consumerId, key, new UrgentUpdatePayload(intent.getBundleExtra(EXTRA_PAYLOAD)));
        } else if (OPERATION_DOWNLOAD.equals(operation)) {
            // hasExtra is checked first because getIntExtra would return the default 0 for a
            // missing location and hide the gap.
            if (!intent.hasExtra(EXTRA_LOCATION)) {
                throw new ContentException("download update without location");
            }
            int location = intent.getIntExtra(EXTRA_LOCATION, 0);
            String type = intent.getStringExtra(EXTRA_TYPE);
            // With no type, no progress is decoded and the handler gets 0 percent; the location is
            // still decoded from the field.
            Progress progress = (type == null) ? null : m_contentParser.downloadProgressFromField(type, location);
            m_handler.onDownloadUpdate(consumerId, key, type, (progress == null) ? 0 : progress.asPercentage(),
                                       m_contentParser.locationFromField(location));
        } else if (OPERATION_DELETE.equals(operation)) {
            m_handler.onItemDelete(consumerId, key);
        } else if (OPERATION_THUMBNAIL.equals(operation)) {
            m_handler.onThumbnailChange(consumerId, key);
        } else {
            // An unknown operation throws rather than being skipped, so a new operation name
            // surfaces as a ContentException.
            throw new ContentException("unknown content update operation " + operation);
        }
    }

    private final DownloadBroadcastHandler m_handler;
    private final ContentItemParser m_contentParser;
}
