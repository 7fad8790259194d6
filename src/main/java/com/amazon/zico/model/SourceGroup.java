package com.amazon.zico.model;

import com.amazon.zico.lib.R;

/**
 * A group of {@link Source}s, always from the perspective of UI.
 */
public enum SourceGroup {
    /**
     * ALL_DOCS excludes CLOUD_FOLDER, so folders are not among its sources.
     */
    ALL_DOCS(R.string.all_docs, "all_docs", false, Source.READER_PDOC, Source.CLOUD_FILE, Source
            .EMAIL_ATTACHMENT, Source.WEB_DOWNLOAD, Source.SIDELOAD),
    MY_S2K_DOCS(R.string.my_s2k_docs, "my_s2k_docs", false, Source.READER_PDOC),
    WEB_DOWNLOADS(R.string.web_downloads, "web_downloads", true, Source.WEB_DOWNLOAD),
    EMAIL_ATTACHMENTS(R.string.email_attachments, "email_attachments", true, Source.EMAIL_ATTACHMENT);

    public static final SourceGroup DEFAULT = ALL_DOCS;
    public final int titleResId;
    public final String key;
    /**
     * Device-only groups are rejected for the CLOUD location.
     */
    public final boolean deviceOnly;
    public final Source[] sources;
    public final String[] dbSources;

    SourceGroup(final int titleResId, final String key, final boolean deviceOnly, final Source... sources) {
        this.titleResId = titleResId;
        this.key = key;
        this.deviceOnly = deviceOnly;
        this.sources = sources;
        // Kept parallel to sources, in the same order. LibraryState hashes these values in this
        // order.
        this.dbSources = new String[sources.length];
        for (int i = 0; i < sources.length; i++) {
            final Source source = sources[i];
            this.dbSources[i] = source.getDbValue();
        }
    }

    public String getKey() {
        return key;
    }

    public static SourceGroup fromKey(final String key, final SourceGroup defaultGroup) {
        SourceGroup result = defaultGroup;
        for (final SourceGroup g : SourceGroup.values()) {
            if (g.key.equals(key)) {
                result = g;
                break;
            }
        }
        return result;
    }

    /**
     * Returns true if this source group supports the location {@code l}.
     *
     * @param l location.
     * @return true if this source group supports the location {@code l}.
     */
    public boolean isSupportedLocation(final Location l) {
        // Every group supports DEVICE. With CLOUD, WEB_DOWNLOADS and EMAIL_ATTACHMENTS return
        // false, while ALL_DOCS and MY_S2K_DOCS return true.
        return l != Location.CLOUD || !deviceOnly;
    }
}
