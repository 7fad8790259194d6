/*
 * Pairs a display name with the value it sorts by, plus an optional language tag. Ordering uses
 * the sort value when one is set, or else the name, compared as plain strings, until
 * handleLocaleChange stores a locale collation key. After that, two keyed names compare by their
 * keys.
 */
package com.amazon.kindle.cms.api;

import java.text.CollationKey;

/**
 * A name with the form it sorts by (such as a title without its leading article, or its
 * pronunciation), and optionally the language tag of the name. An empty or null sort value sorts
 * by the name itself. Names order by plain comparison of their sort values until
 * {@link #handleLocaleChange(Localizer)} gives them a locale's ordering.
 */
public final class SortableName implements Comparable<SortableName> {
    public SortableName(String value, String sortValue) {
        this(value, sortValue, null);
    }

    public SortableName(String value, String sortValue, String languageTag) {
        m_value = value;
        m_sortValue = sortValue;
        m_languageTag = languageTag;
    }

    public String getValue() {
        return m_value;
    }

    public String getSortValue() {
        return m_sortValue;
    }

    /**
     * The text to show: the name, or the sort value for a name that is empty.
     */
    public String getDisplayValue() {
        // For example, an empty name with the sort value Hobbit shows Hobbit; if both are empty or
        // null, the sort value is returned as is.
        return (m_value == null || m_value.isEmpty()) ? m_sortValue : m_value;
    }

    String getLanguageTag() {
        return m_languageTag;
    }

    /**
     * Orders this name from now on as the localizer's locale does.
     */
    public void handleLocaleChange(Localizer localizer) {
        // The key is built from sortKey, so a non-empty sort value wins over the name; calling
        // again with another localizer replaces the key.
        m_collationKey = localizer.getCollationKey(sortKey());
    }

    @Override
    public int compareTo(SortableName other) {
        // Collation keys are used only when both names have one; if either lacks a key, both fall
        // back to plain string order, so keyed and unkeyed names can sort differently.
        if (m_collationKey != null && other.m_collationKey != null) {
            return m_collationKey.compareTo(other.m_collationKey);
        }
        return sortKey().compareTo(other.sortKey());
    }

    private String sortKey() {
        if (m_sortValue != null && !m_sortValue.isEmpty()) {
            return m_sortValue;
        }
        // With no sort value and a null name, the key is the empty string, so such names sort
        // first under plain comparison.
        return m_value == null ? "" : m_value;
    }

    private final String m_value;
    private final String m_sortValue;
    private final String m_languageTag;
    /**
     * Null until handleLocaleChange runs; it is the only field that changes after construction.
     */
    private CollationKey m_collationKey;
}
