package com.amazon.zico.util;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A simple utility class for dumping key-value pairs to a string. Keys can be
 * of any type and are converted to string using <code>toString()</code> method.
 * When {@link #build()} is called, keys are sorted, and they and their values
 * are concatenated per <code>Map.toString()</code> result.
 */
public class KeyValueStringBuilder {
	/**
	 * TreeMap keeps keys sorted, so build() output does not depend on insertion order. A repeated
	 * key keeps its last value.
	 */
	private final Map<String, String> items = new TreeMap<>();

	public KeyValueStringBuilder add(String key, Object value) {
        // A null value is kept and printed as "null".
        items.put(key, (value == null) ? null : value.toString());
        return this;
    }

    public KeyValueStringBuilder addAll(Object... kvPairs) {
        return addAll(Arrays.asList(kvPairs));
    }

    public KeyValueStringBuilder addAll(Iterable<Object> kvPairs) {
        Preconditions.checkNotNull(kvPairs);

        Iterator<Object> iterator = kvPairs.iterator();
        // Consumes two items per pass. For example, ("b", 2, "a", 1) builds "{a=1, b=2}".
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (key == null) {
                throw new IllegalArgumentException("Key is null");
            }
            // An odd count fails here, after the earlier pairs have already been added.
            if (!iterator.hasNext()) {
                throw new IllegalArgumentException("Missing value for key " + key);
            }
            Object value = iterator.next();
            add(key.toString(), value);
        }
        return this;
    }

    public String build() {
		return items.toString();
	}
}
