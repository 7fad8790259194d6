package com.amazon.zico.i18n;

import com.amazon.ebook.util.text.SortFriendlyFormat;
import com.amazon.ebook.util.text.SortFriendlyTitleFormat;
import com.amazon.ebook.util.text.StringUtil;
import com.amazon.zico.util.LogUtil;

import java.util.Locale;

import org.slf4j.Logger;

/**
 * Static helpers over the ebook text utilities for language guessing and sort-friendly formatting.
 */
public class I18nAdapter {
    private static final Logger LOG = LogUtil.getLogger(I18nAdapter.class);

    /**
     * Guess the language of an input string. Falls back to the default locale's language.
     * @param inputString String for which language is guessed
     * @return language code
     */
    public static String guessLanguage(final String inputString) {
        // The default locale's language is passed as the fallback when the guesser cannot decide.
        return StringUtil.shortStringLanguageGuesser(inputString, Locale.getDefault().getLanguage());
    }

    /**
     * Format the given input string according to language settings to support tricky sorting
     * @param inputString String to format
     * @param preferedLanguage preferred language
     * @return Formatted string
     */
    public static String formatSortFriendly(final String inputString, final String preferedLanguage) {
        // The formatter is looked up per call from preferedLanguage, so the same string can format
        // differently per language.
        SortFriendlyFormat sortFriendlyFormat = SortFriendlyTitleFormat.getInstance(preferedLanguage);
        return sortFriendlyFormat.format(inputString);
    }

    /**
     * Get three-character prefix used for Chinese title sorting
     * @return Three-character string
     */
    public static String getTitleFormatPrefixChinese() {
        // Same constant of exactly three characters on every call.
        return "\u963f\u963f\u963f";
    }

    /**
     * Get three-character prefix used for Japanese title sorting
     * @return Three-character string
     */
    public static String getTitleFormatPrefixJapanese() {
        // Same constant of exactly three characters on every call.
        return "\u3041\u3041\u3041";
    }

}
