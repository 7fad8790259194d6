package com.amazon.kindle.cms.api;

/**
 * A progress as a whole percentage, 0 to 100.
 */
public final class Progress {
    public static Progress fromPercentage(int percentage) {
        if (percentage < 0 || percentage > 100) {
            throw new IllegalArgumentException("percentage out of range: " + percentage);
        }
        return new Progress(percentage);
    }

    public int asPercentage() {
        return m_percentage;
    }

    private Progress(int percentage) {
        m_percentage = percentage;
    }

    private final int m_percentage;
}
