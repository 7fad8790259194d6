/*
 * Static helpers that set the soft-key bar to exactly the given key ids, in argument order, and
 * return the default language tag with one value rewritten.
 */
package com.amazon.zico.util;

import android.content.Context;

import com.amazon.android.softkey.SoftkeyBar;
import com.amazon.android.softkey.SoftkeyBarManager;
import com.amazon.ebook.util.text.LanguageTag;

public final class MiscUtil {

    private MiscUtil() {
        // Prevent instantiation of static utility class
        throw new UnsupportedOperationException();
    }

    public static void setSoftkeys(Context context, int... keys) {
        // When the "softkeybar" system service is absent, nothing happens; otherwise existing keys
        // are removed first, so no earlier keys remain.
        SoftkeyBarManager skbm = (SoftkeyBarManager)context.getSystemService("softkeybar");
        if (skbm != null) {
            SoftkeyBar skb = skbm.getSoftkeyBar();
            skb.removeAll();
            for (int key : keys) {
                skb.addSoftkey(key);
            }
        }
    }

    public static String getLanguageTag() {
        String tag = LanguageTag.getDefault();
        // Only the exact tag "es-41" is rewritten, and every other tag is returned unchanged.
        if ("es-41".equals(tag)) {
            tag = "es-419";
        }
        return tag;
    }
}
