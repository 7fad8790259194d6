package com.amazon.zico.model;

/**
 * Document badges that can be used to decorate documents and folders in doclisting view.
 */
public enum DocumentBadge {

    /**
     * Each glyph is a scene asset file name, so it must match the asset exactly.
     */
    OnDevice("ic_collections-done_amazon_3d.scene"),

    /** Cancel button with circular icon background. */
    Cancel("ic_collections-close_amazon_3d.scene"),

    /* Warning icon with triangle icon background. */
    Error("ic_collections-alert_amazon_3d.scene");

    public final String glyph;

    DocumentBadge(String glyph) {
        this.glyph = glyph;
    }

}
