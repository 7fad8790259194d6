// Stand-in for the device text library's sort-key formatter.
package com.amazon.ebook.util.text;

public abstract class SortFriendlyFormat {

    /**
     * @return the form of the text to sort by; null for null
     */
    public abstract String format(String text);
}
