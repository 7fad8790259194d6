/*
 * Holds a progress clamped to whole percentages from 0 to 100.
 */
package com.amazon.kindle.cms.api;

/**
 * A progress as a whole percentage, 0 to 100.
 */
public final class Progress {
    /**
     * Values outside 0..100 are held at the nearest end: callers pass -1 for a progress they do not
     * know yet (DocsDownloadManager.getProgress for an object with no download).
     */
    public static Progress fromPercentage(int percentage) {
        // For example, -1 gives 0, 150 gives 100, and 42 stays 42.
        return new Progress(Math.max(0, Math.min(100, percentage)));
    }

    public int asPercentage() {
        return m_percentage;
    }

    private Progress(int percentage) {
        m_percentage = percentage;
    }

    private final int m_percentage;
}
