/*
 * Maps a document's source and MIME type to a set of icon resources: a listing drawable, small and
 * large CMS drawables, and a 3D scene name. fromSourceAndMimeType returns FOLDER for cloud folders
 * and otherwise looks up the MIME table, falling back to KINDLE. getResourceIdForType then picks
 * the drawable for the requested IconType from the chosen constant.
 */
package com.amazon.zico.model;

import com.amazon.zico.lib.R;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

public enum Icon {

    EXCEL(
            R.drawable.ic_docs_small_library_xls,
            R.drawable.ic_docs_small_cms_xls,
            R.drawable.ic_docs_large_cms_xls,
            "ic_library-document-xls_amazon_3d.scene"),

    /**
     * Folders have no CMS drawables, so asking FOLDER for SMALL_CMS or LARGE_CMS returns -1
     * instead of a resource id. Its scene name is the same as the one KINDLE uses.
     */
    FOLDER(
            R.drawable.ic_folder,
            -1,
            -1,
            "ic_library-document-kindle_amazon_3d.scene"),

    HTML(
            R.drawable.ic_docs_small_library_html,
            R.drawable.ic_docs_small_cms_html,
            R.drawable.ic_docs_large_cms_html,
            "ic_library-document-html_amazon_3d.scene"),

    KINDLE(
            R.drawable.ic_docs_small_library_kindle,
            R.drawable.ic_docs_small_cms_kindle,
            R.drawable.ic_docs_large_cms_kindle,
            "ic_library-document-kindle_amazon_3d.scene"),

    PDF(
            R.drawable.ic_docs_small_library_pdf,
            R.drawable.ic_docs_small_cms_pdf,
            R.drawable.ic_docs_large_cms_pdf,
            "ic_library-document-pdf_amazon_3d.scene"),

    POWER_POINT(
            R.drawable.ic_docs_small_library_ppt,
            R.drawable.ic_docs_small_cms_ppt,
            R.drawable.ic_docs_large_cms_ppt,
            "ic_library-document-ppt_amazon_3d.scene"),

    TEXT(
            R.drawable.ic_docs_small_library_txt,
            R.drawable.ic_docs_small_cms_txt,
            R.drawable.ic_docs_large_cms_txt,
            "ic_library-document-txt_amazon_3d.scene"),

    WORD(
            R.drawable.ic_docs_small_library_doc,
            R.drawable.ic_docs_small_cms_doc,
            R.drawable.ic_docs_large_cms_doc,
            "ic_library-document-doc_amazon_3d.scene");

    /**
     * KINDLE is the result for every MIME type that is not in the table below.
     */
    public static final Icon DEFAULT = KINDLE;

    /**
     * Keys must match exactly, including case, and must not carry parameters. For example,
     * "TEXT/PLAIN" or "text/plain; charset=utf-8" both fall back to DEFAULT. The builder rejects
     * duplicate keys, so each MIME type may be listed only once.
     */
    private static final ImmutableMap<String, Icon> MIME_TYPE_TO_ICON = new ImmutableMap.Builder<String, Icon>()
            .put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", EXCEL)
            .put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", EXCEL)
            .put("application/vnd.ms-excel", EXCEL)
            .put("text/html", HTML)
            .put("application/x-mobipocket-ebook", KINDLE)
            .put("application/vnd.amazon.ebook", KINDLE)
            .put("application/pdf", PDF)
            .put("application/vnd.openxmlformats-officedocument.presentationml.presentation", POWER_POINT)
            .put("application/vnd.openxmlformats-officedocument.presentationml.template", POWER_POINT)
            .put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", POWER_POINT)
            .put("application/vnd.ms-powerpoint", POWER_POINT)
            .put("text/plain", TEXT)
            .put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", WORD)
            .put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", WORD)
            .put("application/msword", WORD)
            .build();

    public final int listingResource;
    public final int smallCmsResource;
    public final int largeCmsResource;
    public final String euclidResId;

    Icon(int listingResource, int smallCmsResource, int largeCmsResource, String euclidResId) {
        this.listingResource = listingResource;
        this.smallCmsResource = smallCmsResource;
        this.largeCmsResource = largeCmsResource;
        this.euclidResId = euclidResId;
    }

    // Unknown MIME types fall back to DEFAULT.
    public static Icon fromMimeType(String mimeType) {
        // For example, "application/msword" yields WORD, while "application/zip" misses the table,
        // gets null here and so returns KINDLE.
        Icon icon = MIME_TYPE_TO_ICON.get(mimeType);
        return icon != null ? icon : DEFAULT;
    }

    public static Icon fromSourceAndMimeType(Source source, String mimeType) {
        Preconditions.checkNotNull(source);
        // Only CLOUD_FOLDER is treated as a folder, and for it the MIME type is ignored. source
        // must be non-null.
        return source == Source.CLOUD_FOLDER ? FOLDER : fromMimeType(mimeType);
    }

    /**
     * Each of the three IconType constants has its own case, so the default branch is not reached
     * for any of them. A null type throws NullPointerException when the switch runs.
     */
    public int getResourceIdForType(IconType type) {
        switch (type) {
            case SMALL_LIBRARY:
                return listingResource;
            case SMALL_CMS:
                return smallCmsResource;
            case LARGE_CMS:
                return largeCmsResource;
            default:
                throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }
}
