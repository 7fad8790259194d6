// Stand-in for the device text library's language tag helper: the default locale as a BCP 47 tag.
package com.amazon.ebook.util.text;

import java.util.Locale;

public final class LanguageTag {

    private LanguageTag() {
    }

    public static String getDefault() {
        return Locale.getDefault().toLanguageTag();
    }
}
