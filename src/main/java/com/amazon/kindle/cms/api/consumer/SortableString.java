/*
 * Non-instantiable holder of the Collator interface, which maps a string to a Comparable key.
 */
package com.amazon.kindle.cms.api.consumer;

/**
 * Strings ordered by a locale's collation.
 */
final class SortableString {
    /**
     * Gives the key a string sorts by.
     */
    interface Collator {
        Comparable getCollationKey(String source);
    }

    private SortableString() {
    }
}
