/*
 * Tabs of the library smart view, each persisted under its constant name.
 */
package com.amazon.zico.model;

/**
 * Tab of the library's smart view.
 */
public enum SmartTab {
    SOURCE,
    NAME,
    COLLECTION,
    TIME;
    public static final SmartTab DEFAULT = SOURCE;

    public String getKey() {
        return toString();
    }

    public static SmartTab fromKey(final String key, final SmartTab defaulttab) {
        SmartTab smartTab = defaulttab;
        for (final SmartTab st : SmartTab.values()) {
            // Keys are the enum names, such as "TIME"; a null or unmatched key returns defaulttab.
            if (st.getKey().equals(key)) {
                smartTab = st;
                break;
            }
        }
        return smartTab;
    }
}
