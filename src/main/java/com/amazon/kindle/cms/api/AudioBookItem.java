/*
 * Not instantiable; groups the audiobooks library uri with two flag sets, one shared by all users
 * and one per user status, whose numbers stay package-private.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Audio books: the library uri and the flags the consumer side decodes.
 */
public final class AudioBookItem {
    public static Uri getLibraryUri() {
        return Uri.parse("kindle.content.audiobooks");
    }

    /**
     * Flags shared by all users of an audio book.
     */
    public enum GlobalFlag {
        /**
         * 0x02 is bit 1, distinct from the per-user New bit 0x01, though the two live in separate
         * enums.
         */
        CarouselOnly(0x02);

        private final int m_value;

        private GlobalFlag(int value) {
            m_value = value;
        }

        int getValue() {
            return m_value;
        }
    }

    /**
     * Flags of one user's status of an audio book.
     */
    public enum UserStatusFlag {
        New(0x01);

        private final int m_value;

        private UserStatusFlag(int value) {
            m_value = value;
        }

        int getValue() {
            return m_value;
        }
    }

    private AudioBookItem() {
    }
}
