/*
 * Non-instantiable holder of the video library uri and of the Kind values, each of which carries a
 * fixed int code.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Videos: the library uri and the kinds the consumer side decodes.
 */
public final class VideoItem {
    public static Uri getLibraryUri() {
        return Uri.parse("kindle.content.videos");
    }

    /**
     * What a video is.
     */
    public enum Kind {
        Movie(0),
        Episode(1);

        private final int m_value;

        private Kind(int value) {
            m_value = value;
        }

        /**
         * The kind's int code: 0 for Movie, 1 for Episode.
         */
        int getValue() {
            return m_value;
        }
    }

    private VideoItem() {
    }
}
