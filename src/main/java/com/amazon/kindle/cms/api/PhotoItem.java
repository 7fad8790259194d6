/*
 * Supplies the photo library uri.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Photos: the library uri.
 */
public final class PhotoItem {
    public static Uri getLibraryUri() {
        return Uri.parse("kindle.content.photos");
    }

    private PhotoItem() {
    }
}
