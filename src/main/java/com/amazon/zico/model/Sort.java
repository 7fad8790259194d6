/*
 * Library sort orders, each tied to a persisted key, an item id and a label string. Lookups map a
 * saved key or a selected item id back to the constant.
 */
package com.amazon.zico.model;

import com.amazon.zico.lib.R;
import com.google.common.base.Optional;

import java.util.EnumSet;

/**
 * Values represent content sort order of library.
 *
 */
public enum Sort {
    BY_NAME("name", R.id.sort_by_name, R.string.sort_by_name),
    BY_TYPE("type", R.id.sort_by_type, R.string.sort_by_type),
    BY_RECENT("recent", R.id.sort_by_recent, R.string.sort_by_recent),
    BY_FOLDER("folder", R.id.sort_by_folder, R.string.sort_by_folder);
    public static final Sort DEFAULT = BY_RECENT;
    public final String key;
    public final long itemId;
    public final int stringId;

    Sort(final String key, final int itemId, final int stringId) {
        this.key = key;
        this.itemId = itemId;
        this.stringId = stringId;
    }

    public String getKey() {
        return key;
    }

    public static Sort fromKey(final String key, final Sort defaultSort) {
        Sort sort = defaultSort;
        // Scans in declaration order; a null or unknown key returns defaultSort.
        for (Sort s : EnumSet.allOf(Sort.class)) {
            if (s.key.equals(key)) {
                sort = s;
                break;
            }
        }
        return sort;
    }

    public static Optional<Sort> fromItemId(final long id) {
        // Absent when no constant has this id, for example any id other than the four sort item
        // ids.
        Optional<Sort> optSort = Optional.absent();
        for (Sort s : EnumSet.allOf(Sort.class)) {
            if (s.itemId == id) {
                optSort = Optional.of(s);
                break;
            }
        }
        return optSort;
    }

    public boolean isSupportedLocation(final Location location) {
        // Only BY_FOLDER on DEVICE is refused; every other pairing is supported.
        return !(this == BY_FOLDER && location == Location.DEVICE);
    }
}
