/*
 * Models a collection read back from the service, with its title, sort title and kind code. The
 * title becomes a SortableName keyed for the given Localizer, and the kind code is mapped back to
 * the Kind enum only when it is asked for.
 */
package com.amazon.kindle.cms.api;

import com.amazon.kindle.cms.api.consumer.ContentException;

/**
 * A collection of the CMS, as read back through a {@link Query}. Collections are made with
 * {@link CMSServer#createCollection}, and their members are set with
 * {@link CMSServer#addToCollection} and {@link CMSServer#removeFromCollection}.
 */
public final class CollectionItem extends Item {
    /**
     * Matched against a row's type column in QueryImpl to pick collection rows;
     * LibraryType.COLLECTIONS also names it.
     */
    static final String LIBRARY = "kindle.content.collections";

    /**
     * What a collection holds.
     */
    public enum Kind {
        /**
         * BOOK is the only kind, and its value 0 is what getCollectionKind matches against the
         * stored kind.
         */
        BOOK(0);

        private final int m_value;

        private Kind(int value) {
            m_value = value;
        }

        int getValue() {
            return m_value;
        }
    }

    /**
     * kind is the raw integer from the row and may be null.
     */
    CollectionItem(String id, Long consumerId, String title, String sortTitle, Integer kind) {
        super(id, consumerId);
        m_title = title;
        m_sortTitle = sortTitle;
        m_kind = kind;
    }

    public String getTitle() {
        return m_title;
    }

    public String getSortTitle() {
        return m_sortTitle;
    }

    @Override
    public SortableName getTitle(Localizer localizer) throws ContentException {
        // A null title cannot be ordered, so it fails here; an empty title still passes.
        if (m_title == null) {
            throw new ContentException("collection " + getId() + " has no title");
        }
        // A fresh SortableName is made on every call and keyed for the localizer passed in.
        SortableName name = new SortableName(m_title, m_sortTitle);
        name.handleLocaleChange(localizer);
        return name;
    }

    /**
     * @throws ContentException when the service gave no kind, or one this library does not know
     */
    public Kind getCollectionKind() throws ContentException {
        // A null kind, or a number matching no Kind's value (for example 3), falls through to the
        // exception, whose message then shows null or 3.
        if (m_kind != null) {
            for (Kind kind : Kind.values()) {
                if (kind.getValue() == m_kind) {
                    return kind;
                }
            }
        }
        throw new ContentException("collection " + getId() + " has unknown kind " + m_kind);
    }

    private final String m_title;
    private final String m_sortTitle;
    private final Integer m_kind;
}
