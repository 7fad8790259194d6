// Stand-in for the device text library's title sort-key formatter: for English a leading article
// ("The", "A", "An") is dropped; other languages sort by the title as it is.
package com.amazon.ebook.util.text;

import java.util.Locale;
import java.util.regex.Pattern;

public class SortFriendlyTitleFormat extends SortFriendlyFormat {

    private static final Pattern ENGLISH_ARTICLE =
            Pattern.compile("^\\s*(the|a|an)\\s+(?=\\S)", Pattern.CASE_INSENSITIVE);

    private final boolean english;

    private SortFriendlyTitleFormat(boolean english) {
        this.english = english;
    }

    /**
     * @param language language code or tag of the titles; null counts as not English
     */
    public static SortFriendlyFormat getInstance(String language) {
        boolean english = language != null
                && "en".equals(Locale.forLanguageTag(language.replace('_', '-')).getLanguage());
        return new SortFriendlyTitleFormat(english);
    }

    @Override
    public String format(String text) {
        if (text == null) {
            return null;
        }
        return english ? ENGLISH_ARTICLE.matcher(text).replaceFirst("") : text;
    }
}
