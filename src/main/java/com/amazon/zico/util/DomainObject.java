package com.amazon.zico.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

/**
 * This class provides common functionality for domain objects like proper
 * implementation of {@link #toString()} method.
 */
public class DomainObject {

	@Override
	public String toString() {
		ImmutableList<Object> kvPairs = getKeyValuePairs();

		// An odd count means a key lacks its value. This fails with IllegalStateException instead
		// of printing misaligned pairs.
		Preconditions.checkState(kvPairs.size() % 2 == 0, "getKeyValuePairs() returned a key without a value");

		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		// With no pairs the result is just the simple class name. Otherwise it reads like "Foo
		// {a=1, b=2}", with keys sorted.
		if (kvPairs.size() > 0) {
			sb.append(' ').append(new KeyValueStringBuilder().addAll(kvPairs).build());
		}
		return sb.toString();
	}

	/**
	 * Subclasses may override this method to provide the list of key-value pairs
	 * to use for {@link #toString()} method. The list is expected to consist of
	 * alternating items, where even items are keys, and odd items are
	 * their corresponding values (they may be of any type but will be converted
	 * to String using <code>toString()</code> method).
	 * 
	 * @return a list (even number of items) implementing keys and values to use
	 *         for {@link #toString()}
	 */
	protected ImmutableList<Object> getKeyValuePairs() {
		return ImmutableList.of();
	}
}
