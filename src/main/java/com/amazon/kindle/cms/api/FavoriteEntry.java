/*
 * Holds one favorites entry: user, library, item id, verb and whether the user made it. The nested
 * Extractor builds entries from the rows of a favorites result, once it has looked up the column
 * positions in the header.
 */
package com.amazon.kindle.cms.api;

import com.amazon.kindle.cms.ipc.QueryRow;

import java.io.IOException;

/**
 * An item in a user's favorites, as read by {@link CMSServer#readFavorites(ContentReader)}.
 */
public final class FavoriteEntry {
    /**
     * The library and item id come from the row's type and key columns.
     */
    FavoriteEntry(String userId, String library, String itemId, int verb, boolean fromUser) {
        m_userId = userId;
        m_library = library;
        m_itemId = itemId;
        m_verb = verb;
        m_fromUser = fromUser;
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

    public int getVerb() {
        return m_verb;
    }

    public boolean isFromUser() {
        return m_fromUser;
    }

    /**
     * Reads entries from the rows of a favorites result, whose header names the columns user,
     * type, key, verb and from_user.
     */
    static final class Extractor {
        /**
         * All five columns must be present in the header, or an IOException is thrown before any
         * row is read.
         */
        Extractor(QueryRow header) throws IOException {
            m_user = PipeReader.requireColumn(header, "user");
            m_type = PipeReader.requireColumn(header, "type");
            m_key = PipeReader.requireColumn(header, "key");
            m_verb = PipeReader.requireColumn(header, "verb");
            m_fromUser = PipeReader.requireColumn(header, "from_user");
        }

        FavoriteEntry extract(QueryRow row) throws IOException {
            try {
                // A null verb cell becomes 0, and from_user is true only for a non-null, non-zero
                // value; for example, 2 reads as true, while null and 0 both read as false.
                Integer verb = row.getInt(m_verb);
                Integer fromUser = row.getInt(m_fromUser);
                return new FavoriteEntry(row.getString(m_user), row.getString(m_type), row.getString(m_key),
                                         verb == null ? 0 : verb, fromUser != null && fromUser != 0);
            } catch (RuntimeException ex) {
                throw new IOException("bad favorites row", ex);
            }
        }

        private final int m_user;
        private final int m_type;
        private final int m_key;
        private final int m_verb;
        private final int m_fromUser;
    }

    private final String m_userId;
    private final String m_library;
    private final String m_itemId;
    private final int m_verb;
    private final boolean m_fromUser;
}
