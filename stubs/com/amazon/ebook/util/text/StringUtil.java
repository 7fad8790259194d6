// Stand-in for the device text library's string helpers: a language guess from the script of the
// letters in a short string.
package com.amazon.ebook.util.text;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class StringUtil {

    /** Languages written in Cyrillic, kept when the fallback is one of them. */
    private static final Set<String> CYRILLIC_LANGUAGES =
            new HashSet<>(Arrays.asList("ru", "uk", "be", "bg", "sr", "mk", "kk", "ky", "mn", "tg"));

    /** Language for a script that is written by (mostly) one language. */
    private static final Map<Character.UnicodeScript, String> SCRIPT_LANGUAGES =
            new EnumMap<>(Character.UnicodeScript.class);

    static {
        SCRIPT_LANGUAGES.put(Character.UnicodeScript.HIRAGANA, "ja");
        SCRIPT_LANGUAGES.put(Character.UnicodeScript.KATAKANA, "ja");
        SCRIPT_LANGUAGES.put(Character.UnicodeScript.HANGUL, "ko");
        SCRIPT_LANGUAGES.put(Character.UnicodeScript.GREEK, "el");
        SCRIPT_LANGUAGES.put(Character.UnicodeScript.HEBREW, "he");
        SCRIPT_LANGUAGES.put(Character.UnicodeScript.ARABIC, "ar");
        SCRIPT_LANGUAGES.put(Character.UnicodeScript.THAI, "th");
        SCRIPT_LANGUAGES.put(Character.UnicodeScript.DEVANAGARI, "hi");
    }

    private StringUtil() {
    }

    /**
     * Guesses the language of a short string from the scripts of its letters. Latin letters, no
     * letters at all, or a script the fallback language is written in give the fallback.
     *
     * @param text the string; may be null
     * @param fallback language (or language tag) to give when the script does not decide
     * @return a language code, or the fallback
     */
    public static String shortStringLanguageGuesser(String text, String fallback) {
        if (text == null) {
            return fallback;
        }
        String fallbackLanguage = (fallback == null) ? "" : Locale.forLanguageTag(fallback).getLanguage();
        boolean kana = false;
        boolean han = false;
        Map<Character.UnicodeScript, Integer> counts = new EnumMap<>(Character.UnicodeScript.class);
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (!Character.isLetter(cp)) {
                continue;
            }
            Character.UnicodeScript script = Character.UnicodeScript.of(cp);
            kana |= script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA;
            han |= script == Character.UnicodeScript.HAN;
            Integer count = counts.get(script);
            counts.put(script, count == null ? 1 : count + 1);
        }
        if (kana) {
            return "ja";
        }
        if (han) {
            return ("ja".equals(fallbackLanguage) || "zh".equals(fallbackLanguage)) ? fallback : "zh";
        }
        Character.UnicodeScript dominant = null;
        int best = 0;
        for (Map.Entry<Character.UnicodeScript, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > best) {
                best = entry.getValue();
                dominant = entry.getKey();
            }
        }
        if (dominant == Character.UnicodeScript.CYRILLIC) {
            return CYRILLIC_LANGUAGES.contains(fallbackLanguage) ? fallback : "ru";
        }
        String language = (dominant == null) ? null : SCRIPT_LANGUAGES.get(dominant);
        if (language == null || language.equals(fallbackLanguage)) {
            return fallback;
        }
        return language;
    }
}
