/*
 * Holds no item data: the private constructor blocks instances, leaving only the library uri and
 * the BannerType codes.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Advertisements: the library uri and the banner types the consumer side decodes.
 */
public final class AdItem {
    public static Uri getLibraryUri() {
        return Uri.parse("kindle.content.ads");
    }

    /**
     * The shape of an advertising banner.
     */
    public enum BannerType {
        Horizontal(0),
        Vertical(1);

        private final int m_value;

        private BannerType(int value) {
            m_value = value;
        }

        /**
         * Package-private, so only this package sees the numeric code.
         */
        int getValue() {
            return m_value;
        }
    }

    private AdItem() {
    }
}
