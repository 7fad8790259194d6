package com.amazon.zico;

import android.net.Uri;

/**
 * Define constants across whole application.
 */
public final class Constants {
    /**
     * Prevents instance of the constants class.
     */
    private Constants() {}

    /**
     * SOURCE_URI is built from this value, so changing it changes that URI too.
     */
    public static final String APP_PACKAGE = "com.amazon.zico";

    public static final String CMS_DOCS_ITEM_TYPE = "kindle.content.docs";
    /** The reader app, which serves the com.amazon.kindle.action.* service intents. */
    public static final String READER_APP_PACKAGE = "com.amazon.kindle";
    public static final String DOCS_APP_CMS_ID_PREFIX = "CLDDRV/";
    /**
     * Supported document file extensions.
     */
    public static final String[] DOCUMENT_EXTENSIONS = { "txt", "pdf", "htm", "html", "doc", "docx", "docm", "xls", "xlsx",
            "ppt", "pptx", "pps", "ppsx" };
    /**
     * Kindle format document file extensions.
     */
    public static final String[] DOCUMENT_EXTENSIONS_KINDLE_FORMAT = { "azw", "azw3", "mobi" };
    /**
     * Uri.parse on a bare package name gives a URI with no scheme, whose path is the whole string.
     */
    public static final Uri SOURCE_URI = Uri.parse(APP_PACKAGE);

    /**
     * Intent action to restart documents loader.
     */
    public static final String RESTART_DOCUMENTS_LOADER_INTENT = "com.amazon.zico.intent.RESTART_DOCUMENTS_LOADER";

    /**
     * CDE MIME type for MOBI files.
     */
    public static final String MIMETYPE_MOBI = "application/x-mobipocket-ebook";

    /**
     * This is the generic binary MIME type, for when no more specific type is known.
     */
    public static final String MIMETYPE_UNKNOWN = "application/octet-stream";

    /**
     * URI for sidebar cms action items.
     */
    public static final Uri SIDEBAR_CMS_ACTIONS_SOURCE_URI = Uri.parse("com.amazon.zico.ACTION_ITEMS");

    /**
     * Folder for demo documents.
     */
    public static final String SD_CARD_FOLDER_FOR_DEMO_DOCS = "/storage/emulated/0/Documents/";

    /**
     * US marketplace ID.
     */
    public static final String US_MARKETPLACE_ID = "ATVPDKIKX0DER";

    /* FTUE keys */
    public static final String KEY_FTUE_SCREEN = "ftue_screen";

    /* Accounts */
    public static final String KEY_DEVICE_EMAIL = "device_email";
    public static final String BROWSER_EMAIL = "browser_email";
    public static final String CLOUD_DRIVE_EMAIL = "cd_email";
}
