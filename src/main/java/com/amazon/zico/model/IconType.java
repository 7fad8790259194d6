package com.amazon.zico.model;

import android.graphics.Bitmap;

import com.amazon.zico.lib.R;

/**
 * Represents all the supported icon types and provides encapsulation for the various metadata
 * that we need to know about a particular icon.
 */
public enum IconType {

    /**
     * Keep thumbnailExtension consistent with compressFormat: PNG pairs with ".png" and JPEG with
     * ".jpg". A mismatch would give files contents that differ from their names.
     */
    SMALL_CMS(
        /* layoutId= */ R.layout.small_cms_icon,
        /* widthDimen= */ R.dimen.small_cms_icon_width,
        /* heightDimen= */ R.dimen.small_cms_icon_height,
        /* compressFormat= */ Bitmap.CompressFormat.PNG,
        /* thumbnailPrefix= */ "docs_cms_icon",
        /* thumbnailExtension= */ ".png"
    ),

    /**
     * The only type saved as JPEG. The two small types use PNG.
     */
    LARGE_CMS(
        /* layoutId= */ R.layout.large_cms_icon,
        /* widthDimen= */ R.dimen.large_cms_icon_width,
        /* heightDimen= */ R.dimen.large_cms_icon_height,
        /* compressFormat= */ Bitmap.CompressFormat.JPEG,
        /* thumbnailPrefix= */ "docs_cms_large_icon",
        /* thumbnailExtension= */ ".jpg"
    ),

    SMALL_LIBRARY(
        /* layoutId= */ R.layout.small_library_icon,
        /* widthDimen= */ R.dimen.small_library_icon_width,
        /* heightDimen= */ R.dimen.small_library_icon_height,
        /* compressFormat= */ Bitmap.CompressFormat.PNG,
        /* thumbnailPrefix= */ "docs_listing_icon",
        /* thumbnailExtension= */ ".png"
    );

    /**
     * A layout resource id. widthDimen and heightDimen are dimension resource ids, not pixel
     * sizes, and must be resolved before use.
     */
    public final int layoutId;
    public final int widthDimen;
    public final int heightDimen;
    public final Bitmap.CompressFormat compressFormat;
    public final String thumbnailPrefix;
    public final String thumbnailExtension;

    private IconType(int layoutId, int widthDimen, int heightDimen, Bitmap.CompressFormat compressFormat, String thumbnailPrefix, String thumbnailExtension) {
        this.layoutId = layoutId;
        this.widthDimen = widthDimen;
        this.heightDimen = heightDimen;
        this.compressFormat = compressFormat;
        this.thumbnailPrefix = thumbnailPrefix;
        this.thumbnailExtension = thumbnailExtension;
    }

}
