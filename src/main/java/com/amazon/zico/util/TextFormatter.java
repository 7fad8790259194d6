/*
 * Substitutes the device's product name for every "$(pn)" placeholder in a string, and wraps array
 * entries in single quotes for joined output. The int overload of pnFormat loads a string resource
 * and passes it to the String overload, which looks up the name and does the replacement.
 */
package com.amazon.zico.util;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.android.util.ProductNameFormat;
import com.amazon.zico.lib.R;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public final class TextFormatter
{
    /*
     * Static Logger instance
     */
    private static final Logger LOG = LogUtil.getLogger(TextFormatter.class);

    /*
     * Constructors
     */

    private TextFormatter()
    {
        // Private to prevent instantiation.
    }

    public static String pnFormat(final Context ctx, final int id)
    {
        return pnFormat(ctx, ctx.getString(id));
    }

    public static String pnFormat(final Context ctx, final String text)
    {
        final Resources res = ctx.getResources();
        // The product name comes from product_name_code in its default form; if that gives the
        // "[unknown-device]" marker, the app's own product_name string is used instead.
        final String pn = ProductNameFormat.format(res, R.string.product_name_code, ProductNameFormat.Type.DEFAULT);
        String pn2 = pn;
        
        if ("[unknown-device]".equals(pn))
        {
            pn2 = ctx.getString(R.string.product_name);
        }
        
        LOG.debug("str={}, productName={}, productName2={}",text,pn,pn2);
        // The placeholder is escaped because replaceAll reads it as a regex; e.g. "Open $(pn)"
        // with name X becomes "Open X".
        return text.replaceAll("\\$\\(pn\\)", pn2);
    }

    public static String[] quote(final String[] inStrings)
    {
        final String[] result = new String[inStrings.length];
        for (int i = 0; i < inStrings.length; ++i)
        {
            // Null entries stay null rather than becoming "'null'"; e.g. {"a", null} gives {"'a'",
            // null}.
            result[i] = inStrings[i] == null ? null : "'" + inStrings[i] + "'";
        }
        return result;
    }

    public static String joinQuoted(final String[] inStrings, final String sep)
    {
        // e.g. {"a", "b"} with ", " gives "'a', 'b'".
        return StringUtils.join(quote(inStrings), sep);
    }
}
