// Stand-in for the device print service's client context: it builds the intent that hands
// documents to the print service (action ACTION_PRINT_FILES; extras below).
package com.amazon.device.print;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PrintContext {

    public static final String ACTION_PRINT_FILES = "com.amazon.device.print.action.PRINT_FILES";
    /** String[]: the MIME type of each document. */
    public static final String EXTRA_MIME_TYPES = "com.amazon.device.print.extra.MIME_TYPES";
    /** String[]: the type name (DocumentInfo.Type) of each document. */
    public static final String EXTRA_DOCUMENT_TYPES = "com.amazon.device.print.extra.DOCUMENT_TYPES";
    /** int[]: the number of pages of each document. */
    public static final String EXTRA_PAGE_COUNTS = "com.amazon.device.print.extra.PAGE_COUNTS";
    /** String[]: the absolute paths of the page files of all documents, in order. */
    public static final String EXTRA_PAGE_PATHS = "com.amazon.device.print.extra.PAGE_PATHS";
    /** String: the package of the app that prints. */
    public static final String EXTRA_CALLER_PACKAGE = "com.amazon.device.print.extra.CALLER_PACKAGE";
    /** Bundle: the options given to the constructor, when not null. */
    public static final String EXTRA_OPTIONS = "com.amazon.device.print.extra.OPTIONS";

    private final Context context;
    private final Bundle options;
    private boolean destroyed;

    /**
     * @param options print options passed on to the print service; may be null
     */
    public PrintContext(Context context, Bundle options) {
        this.context = context;
        this.options = options;
    }

    /**
     * @return the intent that starts a print session for the documents
     * @throws IllegalStateException after destroyPrintContext
     */
    public synchronized Intent startFilePrintSession(List<DocumentInfo> documents) {
        if (destroyed) {
            throw new IllegalStateException("Print context destroyed");
        }
        String[] mimeTypes = new String[documents.size()];
        String[] types = new String[documents.size()];
        int[] pageCounts = new int[documents.size()];
        List<String> pagePaths = new ArrayList<>();
        for (int i = 0; i < documents.size(); i++) {
            DocumentInfo document = documents.get(i);
            mimeTypes[i] = document.getMimeType();
            types[i] = document.getType().name();
            List<PageInfo> pages = document.getPages();
            pageCounts[i] = pages.size();
            for (PageInfo page : pages) {
                pagePaths.add(page.getFile().getAbsolutePath());
            }
        }
        Intent intent = new Intent(ACTION_PRINT_FILES)
                .putExtra(EXTRA_MIME_TYPES, mimeTypes)
                .putExtra(EXTRA_DOCUMENT_TYPES, types)
                .putExtra(EXTRA_PAGE_COUNTS, pageCounts)
                .putExtra(EXTRA_PAGE_PATHS, pagePaths.toArray(new String[0]))
                .putExtra(EXTRA_CALLER_PACKAGE, context.getPackageName());
        if (options != null) {
            intent.putExtra(EXTRA_OPTIONS, options);
        }
        return intent;
    }

    public synchronized void destroyPrintContext() {
        destroyed = true;
    }
}
