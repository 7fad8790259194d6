/*
 * Supplies the library uri of similar-item lists.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Similar-item lists (see ItemSimilaritiesInfo): the library uri.
 */
public final class ItemSimilarities {
    public static Uri getLibraryUri() {
        return Uri.parse("kindle.content.similarities");
    }

    private ItemSimilarities() {
    }
}
