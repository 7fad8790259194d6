/*
 * Immutable holder of an item's image paths and an optional model uri. The paths can be read from
 * anywhere, but the model uri only from within this package.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Paths of the images that represent an item, and optionally the uri of its 3D model (see
 * {@link Model}).
 */
public final class Thumbnail {
    /**
     * Leaves the model uri null, so getModel returns null for thumbnails built this way.
     */
    public Thumbnail(String largePath, String smallPath, String explorePath) {
        this(largePath, smallPath, explorePath, null);
    }

    /**
     * No argument is checked; null paths are stored as given.
     */
    public Thumbnail(String largePath, String smallPath, String explorePath, Uri model) {
        m_largePath = largePath;
        m_smallPath = smallPath;
        m_explorePath = explorePath;
        m_model = model;
    }

    public String getLargePath() {
        return m_largePath;
    }

    public String getSmallPath() {
        return m_smallPath;
    }

    public String getExplorePath() {
        return m_explorePath;
    }

    Uri getModel() {
        return m_model;
    }

    private final String m_largePath;
    private final String m_smallPath;
    private final String m_explorePath;
    private final Uri m_model;
}
