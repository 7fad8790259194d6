/*
 * Not instantiable; groups the apps library uri with the Flag and Kind codes, whose numeric values
 * stay package-private.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Apps: the library uri, and the flags and kinds the consumer side decodes.
 */
public final class AppItem {
    public static Uri getLibraryUri() {
        return Uri.parse("kindle.content.apps");
    }

    /**
     * Flags of an app.
     */
    public enum Flag {
        New(0x01);

        private final int m_value;

        private Flag(int value) {
            m_value = value;
        }

        int getValue() {
            return m_value;
        }
    }

    /**
     * What an app is; kept in bits 12 to 15 of the status field.
     */
    public enum Kind {
        App(0),
        /**
         * Going by the enum's comment that the code sits in bits 12 to 15, Game placed there is 2
         * << 12 = 0x2000, and codes can range from 0 to 15.
         */
        Game(2);

        private final int m_value;

        private Kind(int value) {
            m_value = value;
        }

        int getValue() {
            return m_value;
        }
    }

    private AppItem() {
    }
}
