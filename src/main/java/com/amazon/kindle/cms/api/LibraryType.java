/*
 * Names the libraries that can be read whole, each mapped to the library string sent to the
 * service.
 */
package com.amazon.kindle.cms.api;

/**
 * Libraries that can be read whole through {@link Query#queryLibrary}.
 */
public enum LibraryType {
    /**
     * Resolves to the same string QueryImpl matches when it builds CollectionItems.
     */
    COLLECTIONS(CollectionItem.LIBRARY);

    private final String m_library;

    private LibraryType(String library) {
        m_library = library;
    }

    String getLibrary() {
        return m_library;
    }
}
