/*
 * Non-instantiable holder of the web page library uri.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Web pages: the library uri.
 */
public final class WebItem {
    /**
     * Parses a new Uri on each call.
     */
    public static Uri getLibraryUri() {
        return Uri.parse("kindle.content.webpages");
    }

    private WebItem() {
    }
}
