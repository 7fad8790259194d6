/*
 * Wraps an ICU4J collator that is reached only through reflection on a system jar, so locale-aware
 * sort keys can be produced without a compile-time ICU dependency. The static Reflection holder
 * resolves the needed classes, methods and script constants once, during class initialization; if
 * any lookup fails, it stays null and isSupported reports false. Callers must check isSupported
 * before constructing an instance, because the constructor dereferences that holder
 * unconditionally. Each instance gets a collator for its locale, applies script reorder codes for
 * Japanese and Chinese, and hands out collation keys as Comparable values.
 */
package com.amazon.kindle.cms.api.consumer;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

final class ICUCollator implements SortableString.Collator
{
    private final Object m_collator;
    /**
     * Null when the Reflection constructor threw any of the four exceptions caught in
     * getReflection.
     */
    private static final Reflection s_reflection = getReflection();

    public static boolean isSupported()
    {
        return s_reflection != null;
    }

    ICUCollator(Locale locale)
    {
        try
        {
            final Object collatorInstance = s_reflection.collatorClass_getInstance.invoke(null,
                new Object[] {locale});
            // The cast is needed because setReorderCodes is declared on RuleBasedCollator, not on
            // the base Collator class.
            m_collator = s_reflection.ruleBasedCollatorClass.cast(collatorInstance);

            final int[] reorderCodes = getReorderCodes(locale);
            // Null for every language except ja and zh, which keeps the collator's default script
            // order.
            if (reorderCodes != null)
            {
                s_reflection.ruleBasedCollatorClass_setReorderCodes.invoke(m_collator,
                    new Object[] {reorderCodes});
            }
        }
        catch (final IllegalAccessException e)
        {
            // Reflective failures are rethrown unchecked, so the constructor declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
        catch (final InvocationTargetException e)
        {
            throw new RuntimeException(e);
        }
    }

    public Comparable getCollationKey(String source)
    {
        try
        {
            final Object key = s_reflection.collatorClass_getCollationKey.invoke(m_collator,
                new Object[] {source});
            // An ICU CollationKey implements Comparable, so keys from the same collator compare in
            // that collator's order.
            return (Comparable)key;
        }
        catch (final IllegalAccessException ex)
        {
            throw new RuntimeException(ex);
        }
        catch (final InvocationTargetException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    private static int[] getReorderCodes(Locale locale)
    {
        final String lang = locale.getLanguage();

        int[] ret = null;
        // Example: a ja_JP locale yields HIRAGANA, KATAKANA, HAN, so ICU places kana ahead of
        // kanji and both ahead of other scripts; zh moves only HAN to the front.
        if (lang.equals("ja"))
        {
            ret = new int[] {
                s_reflection.uscript_HIRAGANA,
                s_reflection.uscript_KATAKANA,
                s_reflection.uscript_HAN
            };
        }
        else if (lang.equals("zh"))
        {
            ret = new int[] {
                s_reflection.uscript_HAN
            };
        }
        return ret;
    }

    /**
     * The four lookup exceptions are swallowed and become a null result, so a device without the
     * jar or its members reads as "not supported" instead of failing.
     */
    private static Reflection getReflection()
    {
        Reflection reflection = null;
        try
        {
            reflection = new Reflection();
        }
        catch (final ClassNotFoundException ex)
        {
        }
        catch (final NoSuchMethodException ex)
        {
        }
        catch (final NoSuchFieldException ex)
        {
        }
        catch (final IllegalAccessException ex)
        {
        }

        return reflection;
    }

    /**
     * Provides access to the necessary pieces of the generic ICU collation
     * routines.
     */
    private static final class Reflection
    {
        final Method collatorClass_getInstance;
        final Method collatorClass_getCollationKey;
        final Class ruleBasedCollatorClass;
        final Method ruleBasedCollatorClass_setReorderCodes;
        final int uscript_HIRAGANA;
        final int uscript_KATAKANA;
        final int uscript_HAN;

        Reflection() throws 
            ClassNotFoundException, 
            NoSuchMethodException, 
            NoSuchFieldException, 
            IllegalAccessException 
        {
            // Loads from a fixed system path, with this class's own loader as the parent.
            final PathClassLoader loader = new PathClassLoader("/system/framework/icu4j.jar",
                null, getClass().getClassLoader());

            final Class<?> collatorClass = Class.forName("com.ibm.icu.text.Collator", true, loader);
            collatorClass_getInstance = collatorClass.getMethod("getInstance",
                new Class[] {Locale.class});
            collatorClass_getCollationKey = collatorClass.getMethod("getCollationKey",
                new Class[] {String.class});

            ruleBasedCollatorClass = Class.forName("com.ibm.icu.text.RuleBasedCollator", true, loader);
            ruleBasedCollatorClass_setReorderCodes = ruleBasedCollatorClass.getMethod("setReorderCodes",
                new Class[] {int[].class});

            final Class<?> uscriptClass = Class.forName("com.ibm.icu.lang.UScript", true, loader);
            // getInt(null) reads a static field, so no UScript instance is needed.
            uscript_HIRAGANA = uscriptClass.getField("HIRAGANA").getInt(null);
            uscript_KATAKANA = uscriptClass.getField("KATAKANA").getInt(null);
            uscript_HAN = uscriptClass.getField("HAN").getInt(null);
        }
    }
}
