package com.amazon.zico;

import android.content.Context;

import com.amazon.android.softkey.SoftkeyBar;
import com.amazon.android.softkey.SoftkeyBarManager;
import com.amazon.ebook.util.text.LanguageTag;
import com.google.common.io.Files;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General utilities and things that don't fit elsewhere
 * that are used within the Zico app.
 */
public final class Utils {

    /**
     * Throwing here blocks instantiation even through reflection, which keeps this a static-only
     * holder.
     */
    private Utils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the SLF4J logger for the given class with appropriate Zico tag.
     *
     * @return an SLF4J logger for the given class with appropriate Zico tag
     */
    public static Logger getLogger(@SuppressWarnings("rawtypes") Class clazz) {
        final String name = "zico_" + clazz.getSimpleName();
        // Logger names are capped at 23 characters, the Android log tag limit. For example,
        // "zico_ZicoApplication" has 20 characters and is kept whole, while longer class names
        // lose their tail.
        final int truncEnd = (name.length() <= 23) ? name.length() : 23;
        final String truncName = name.substring(0, truncEnd); // limit logger name length to 23 chars
        return LoggerFactory.getLogger(truncName);
    }

    /**
     * Performs a debug log write with a format-string and args.
     *
     * @param logger the logger for the class logging
     * @param fmt    format string
     * @param args   format string args
     */
    public static void logDebug(final Logger logger, final String fmt, final Object... args) {
        // The message is formatted before the logger checks its level, so it is built even when
        // debug output is off.
        final String msg = String.format(fmt, args);
        logger.debug(msg);
    }

    /**
     * Updates the softkeys for the given context.
     *
     * @param context CMS context where the softkey bar is
     * @param keys    softkeys for the context
     */
    public static void setSoftkeys(final Context context, final int... keys) {
        // The "softkeybar" system service is cast directly to SoftkeyBarManager.
        final SoftkeyBarManager skbm = (SoftkeyBarManager) context.getSystemService("softkeybar");
        final SoftkeyBar skb = skbm.getSoftkeyBar();
        // Existing softkeys are cleared first, so the bar ends up holding exactly the given keys
        // in order. Passing no keys leaves the bar empty.
        skb.removeAll();
        for (final int key : keys) {
            skb.addSoftkey(key);
        }
    }

    /**
     * Determines whether the given <code>path</code> is for a supported document.
     *
     * @param path the document path
     * @return <code>true</code> if the <code>path</code> is for a supported document
     */
    public static boolean isSupportedDocument(final String path) {
        return isListedExtension(path, Constants.DOCUMENT_EXTENSIONS);
    }

    /**
     * Determines whether the given <code>path</code> is for a Kindle document.
     *
     * @param path the document path
     * @return <code>true</code> if the <code>path</code> is for a Kindle document
     */
    public static boolean isKindleDocument(final String path) {
        return isListedExtension(path, Constants.DOCUMENT_EXTENSIONS_KINDLE_FORMAT);
    }

    /**
     * Determines if the given <code>extension</code> is for a Kindle document.
     *
     * @param ext a file extension without the dot
     * @return <code>true</code> if the extension is for a Kindle document
     */
    public static boolean isKindleDocumentExtension(final String ext) {
        // A null extension gives false. Input is lowercased before lookup, so list entries must be
        // lowercase to match.
        return (ext == null ? false : Arrays.asList(Constants.DOCUMENT_EXTENSIONS_KINDLE_FORMAT).contains(ext.toLowerCase()));
    }

    /**
     * Determines whether the given <code>path</code> is supported by this app,
     * either as a Kindle or in pre-Kindle format.
     *
     * @param path the document path
     * @return <code>true</code> if the <code>path</code> is supported by this app
     */
    public static boolean isSupportedOrKindleDocument(final String path) {
        return (isSupportedDocument(path) || isKindleDocument(path));
    }

    /**
     * Determines whether the given <code>path</code> is for a PDF document.
     *
     * @param path the document path
     * @return <code>true</code> if the <code>path</code> is for a PDF document
     */
    public static boolean isPdf(final String path) {
        final String ext = getFileExtension(path);
        // A null path yields a null extension, and "pdf".equals(null) is false.
        return "pdf".equals(ext);
    }

    /**
     * Determines if the given <code>path</code> is for a document that can be printed
     * using the external Office Suite app.
     *
     * @param path a document path
     * @return <code>true</code> if the <code>path</code>can be printed with Office Suite app
     */
    public static boolean printsWithOfficeSuite(final String path) {
        final String ext = getFileExtension(path);
        // The extension is already lowercased, so "Report.DOCX" matches "docx". A null path yields
        // null, which is not in the set.
        final Set<String> printsWithOfficeSuiteExts = new HashSet<String>() {{
            add("doc");
            add("docx");
            add("xls");
            add("xlsx");
            add("ppt");
            add("pptx");
        }};
        return printsWithOfficeSuiteExts.contains(ext);
    }

    /**
     * Determines whether the given <code>path</code> is for a document from which we can print:
     * a PDF or a document printed with the Office Suite app.
     *
     * @param path the document path
     * @return <code>true</code> if the <code>path</code> is for a document from which we can print
     */
    public static boolean canPrint(final String path) {
        return isPdf(path) || printsWithOfficeSuite(path);
    }

    /**
     * Gets the file extension for the given <code>path</code>.
     * The extension is always just lowercased.  Most important,
     * the dot is not included in the return value.  The path
     * can be empty and the extension will then also be empty.
     *
     * @param path a file path
     * @return the file extension without the dot
     */
    public static String getFileExtension(final String path) {
        // Guava returns the text after the last dot of the file name, or "" if there is none. For
        // example, "dir/Report.PDF" gives "pdf" and "README" gives "". Locale.ENGLISH keeps
        // lowercasing independent of the device locale, so Turkish dotless-i rules do not apply.
        return (path == null ? null : Files.getFileExtension(path).toLowerCase(Locale.ENGLISH));
    }

    /**
     * Determines whether the given <code>path</code> is for a document whose extension is listed
     * in the given <code>exts</code> list, without checking the format itself.
     * If <code>path</code> is <code>null</code>, then <code>false</code> is returned.
     *
     * @param path a document path
     * @param exts the listed extensions
     * @return <code>true</code> if the <code>path</code> is for a document whose extension is listed
     */
    private static boolean isListedExtension(final String path, final String[] exts) {
        // A null path gives false. The exts entries must be lowercase and dot-less to match what
        // getFileExtension returns.
        return (path == null ? false : Arrays.asList(exts).contains(getFileExtension(path)));
    }

    /**
     * Gets the device's language tag formatted per IETF RFC 5646 (BCP 47),
     * mapping <code>es-41</code> to <code>es-419</code>.
     *
     * @return the language tag
     */
    public static String getLanguageTag() {
        String tag = LanguageTag.getDefault();
        // Only the exact tag "es-41" is rewritten. Any other value, including null, passes through
        // unchanged.
        if ("es-41".equals(tag)) {
            tag = "es-419";
        }
        return tag;
    }

}
