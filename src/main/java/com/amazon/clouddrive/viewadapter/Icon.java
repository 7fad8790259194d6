package com.amazon.clouddrive.viewadapter;

import com.amazon.clouddrive.localstorage.DocumentsRow;
import com.amazon.zico.R;

public class Icon {
    private static final int DEFAULT_ICON = R.drawable.ic_lib_kindle;

    /**
     * Each MIME type maps to three drawables: the ic_lib_ list icon, the ic_fav_ small icon and
     * the ic_carousel_ large icon.
     */
    public static class Resources {
        // Mime type specific small icon, shown even when the large or small icon
        // is only a generic kindle one.
        public final int smallGenericResource;

        public final int smallResource;
        public final int largeResource;

        public Resources(final int smallGenericResource, final int smallResource, final int largeResource) {
            this.smallGenericResource = smallGenericResource;
            this.smallResource = smallResource;
            this.largeResource = largeResource;
        }
    }

    /**
     * @param mimeType
     * @return small generic icon resource ID
     */
    private static int getResourceForMimeType(String mimeType) {
        final Resources resources = getResourcesForMimeType(mimeType);
        // Only the ic_lib_ variant is used.
        return resources.smallGenericResource;
    }

    /**
     * @return icon resource IDs for the given MIME type
     */
    public static Resources getResourcesForMimeType(final String mimeType) {
        Resources resources;
        // The match is exact and case-sensitive, so a value with parameters such as "text/plain;
        // charset=utf-8" gets the default icons. A null type gets the same kindle icons as an
        // unrecognised one.
        if (mimeType == null) {
            // If MIME type is NULL, return the Amazon default file icon the files
            resources = new Resources(R.drawable.ic_lib_kindle, R.drawable.ic_fav_kindle, R.drawable.ic_carousel_kindle);
        } else if (mimeType.equals("text/plain")) {
            // Plain text -- .txt
            resources = new Resources(R.drawable.ic_lib_txt, R.drawable.ic_fav_txt, R.drawable.ic_carousel_txt);
        } else if (mimeType.equals("text/html")) {
            // HTML -- .html
            resources = new Resources(R.drawable.ic_lib_html, R.drawable.ic_fav_html, R.drawable.ic_carousel_html);
        } else if (mimeType.equals("application/pdf")) {
            // Portable document format -- .pdf
            resources = new Resources(R.drawable.ic_lib_pdf, R.drawable.ic_fav_pdf, R.drawable.ic_carousel_pdf);
        } else if (mimeType.equals(
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                || mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.template")
                || mimeType.equals("application/msword")) {
            // Microsoft Office Word document -- .doc, .docx, etc.
            resources = new Resources(R.drawable.ic_lib_doc, R.drawable.ic_fav_doc, R.drawable.ic_carousel_doc);
        } else if (mimeType.equals(
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                || mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.template")
                || mimeType.equals("application/vnd.ms-excel")) {
            // Microsoft Office Excel document -- .xls, .xlsx, etc.
            resources = new Resources(R.drawable.ic_lib_xls, R.drawable.ic_fav_xls, R.drawable.ic_carousel_xls);
        } else if (mimeType.equals(
                "application/vnd.openxmlformats-officedocument.presentationml.presentation")
                || mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.template")
                || mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.slideshow")
                || mimeType.equals("application/vnd.ms-powerpoint")) {
            // Microsoft Office PowerPoint document -- .ppt, .pptx, etc.
            resources = new Resources(R.drawable.ic_lib_ppt, R.drawable.ic_fav_ppt, R.drawable.ic_carousel_ppt);
        } else {
            // If MIME type is not recognized, show the default file icon
            resources = new Resources(R.drawable.ic_lib_kindle, R.drawable.ic_fav_kindle, R.drawable.ic_carousel_kindle);
        }

        return resources;
    }

    public static int getIconResourceId(DocumentsRow documentsRow) {
        // A null or unknown row type is not a document type, so it gets the folder icon.
        final String type = documentsRow.type;
        int iconResId;
        // These three types are shown by their MIME type alone.
        if ("file".equals(type)
                || "web_download".equals(type)
                || "email_attachment".equals(type)) {
            iconResId = getResourceForMimeType(documentsRow.mimeType);
        } else if ("pdoc".equals(type)) {
            iconResId = getResourceForMimeType(documentsRow.mimeType);
            if (iconResId == R.drawable.ic_lib_kindle) {
                iconResId = R.drawable.ic_lib_kindle;
            }
        } else {
            iconResId = R.drawable.ic_folder;
        }
        return iconResId;
    }
}
