/*
 * Holds one carousel entry as three strings, built by the nested Extractor from the rows of a
 * carousel result and handed to a ContentReader.
 */
package com.amazon.kindle.cms.api;

import com.amazon.kindle.cms.ipc.QueryRow;

import java.io.IOException;

/**
 * An item on a user's carousel, as read by {@link CMSServer#readCarousel(ContentReader)}.
 */
public final class CarouselEntry {
    /**
     * The library comes from the row's type column and the item id from its key column.
     */
    CarouselEntry(String userId, String library, String itemId) {
        m_userId = userId;
        m_library = library;
        m_itemId = itemId;
    }

    public String getUserId() {
        return m_userId;
    }

    public String getLibrary() {
        return m_library;
    }

    public String getItemId() {
        return m_itemId;
    }

    /**
     * Reads entries from the rows of a carousel result, whose header names the columns user, type
     * and key, among others.
     */
    static final class Extractor {
        /**
         * Column positions are found once from the header, so each row is then read by index; a
         * missing column fails here with an IOException before any row is read.
         */
        Extractor(QueryRow header) throws IOException {
            m_user = PipeReader.requireColumn(header, "user");
            m_type = PipeReader.requireColumn(header, "type");
            m_key = PipeReader.requireColumn(header, "key");
        }

        /**
         * Any RuntimeException raised while reading a cell is rewrapped as an IOException, so
         * callers see one failure type for a bad row.
         */
        CarouselEntry extract(QueryRow row) throws IOException {
            try {
                return new CarouselEntry(row.getString(m_user), row.getString(m_type), row.getString(m_key));
            } catch (RuntimeException ex) {
                throw new IOException("bad carousel row", ex);
            }
        }

        private final int m_user;
        private final int m_type;
        private final int m_key;
    }

    private final String m_userId;
    private final String m_library;
    private final String m_itemId;
}
