/*
 * Wraps a Collator for one locale so that SortableNames can get collation keys from it.
 */
package com.amazon.kindle.cms.api;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;

/**
 * Locale-aware ordering of names; see {@link SortableName#handleLocaleChange(Localizer)}.
 */
public final class Localizer {
    public Localizer(Locale locale) {
        m_collator = Collator.getInstance(locale);
    }

    /**
     * A key ordering strings as the locale does.
     */
    synchronized CollationKey getCollationKey(String value) {
        return m_collator.getCollationKey(value);
    }

    private final Collator m_collator;
}
