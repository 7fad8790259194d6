/*
 * Enumerates content sources, each with a title string resource, a device-only flag, the database
 * document types it covers and an optional object id prefix. getDbType returns the single type of
 * a source that has exactly one.
 */
package com.amazon.zico;

/**
 * Source of content.  Generally, each source is
 * determined by a certain document type, but there is
 * not necessarily a 1-to-1 mapping.
 */
public enum Source {
    /**
     * The only source with more than one type, so getDbType throws for it.
     */
    ALL_DOCS(
            R.string.all_docs,
            false,
            new String[]{"pdoc", "file", "email_attachment", "web_download"},
            null
    ),
    /**
     * The only source with an object id prefix; the other three pass null.
     */
    MY_S2K_DOCS(
            R.string.my_s2k_docs,
            false,
            new String[]{"pdoc"},
            "AMZNID0/"
    ),
    WEB_DOWNLOADS(
            R.string.web_downloads,
            true,
            new String[]{"web_download"},
            null
    ),
    EMAIL_ATTACHMENTS(
            R.string.email_attachments,
            true,
            new String[]{"email_attachment"},
            null
    );

    public static final Source DEFAULT = ALL_DOCS;

    public final int titleResId;
    /**
     * True for WEB_DOWNLOADS and EMAIL_ATTACHMENTS, false for ALL_DOCS and MY_S2K_DOCS.
     */
    public final boolean deviceOnly;
    public final String[] dbTypes;
    public final String cmsObjectIdPrefix;

    Source(final int titleResId, final boolean deviceOnly, final String[] dbTypes, final String cmsObjectIdPrefix) {
        this.titleResId = titleResId;
        this.deviceOnly = deviceOnly;
        this.dbTypes = dbTypes;
        this.cmsObjectIdPrefix = cmsObjectIdPrefix;
    }

    /**
     * For WEB_DOWNLOADS this returns web_download; for ALL_DOCS, with four types, it throws
     * IllegalArgumentException.
     */
    public String getDbType() {
        if (dbTypes.length != 1) {
            throw new IllegalArgumentException("Source must have a single DB type: " + this);
        }
        return dbTypes[0];
    }
}
