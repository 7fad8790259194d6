// Stand-in for the Ion library's value type (only the text the app reads: structs and strings).
package com.amazon.ion;

/**
 * This stub declares nothing. The Ion library's values also report their type, annotations and
 * null state.
 */
public interface IonValue {
}
