/*
 * Supplies the music library uri.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Music: the library uri.
 */
public final class MusicItem {
    public static Uri getLibraryUri() {
        return Uri.parse("kindle.content.music");
    }

    private MusicItem() {
    }
}
