/*
 * Lists the content sort criteria, each pairing a string key for storage with a menu item id and a
 * label string resource. fromKey and fromItemId map a stored key or a chosen menu item back to a
 * Sort, falling back to BY_RECENT when nothing matches.
 */
package com.amazon.zico;

import java.util.EnumSet;

/**
 * Sort criteria for content.
 */
public enum Sort {
    BY_NAME("name", R.id.sort_by_name, R.string.sort_by_name),
    BY_TYPE("type", R.id.sort_by_type, R.string.sort_by_type),
    BY_RECENT("recent", R.id.sort_by_recent, R.string.sort_by_recent),
    BY_FOLDER("folder", R.id.sort_by_folder, R.string.sort_by_folder);

    public static final Sort DEFAULT = BY_RECENT;

    public final String key;
    /**
     * Stored as long although the constructor takes an int, so fromItemId can compare it directly
     * with a long menu item id.
     */
    public final long itemId;
    public final int stringId;

    Sort(final String key, final int itemId, final int stringId) {
        this.key = key;
        this.itemId = itemId;
        this.stringId = stringId;
    }

    /**
     * A null or unknown key matches nothing, because the comparison is made on each constant's own
     * non-null key, so it returns DEFAULT without throwing.
     */
    public static Sort fromKey(final String key) {
        for (final Sort s : EnumSet.allOf(Sort.class)) {
            if (s.key.equals(key)) {
                return s;
            }
        }
        return DEFAULT;
    }

    public static Sort fromItemId(final long itemId) {
        for (final Sort s : EnumSet.allOf(Sort.class)) {
            if (s.itemId == itemId) {
                return s;
            }
        }
        return DEFAULT;
    }
}
