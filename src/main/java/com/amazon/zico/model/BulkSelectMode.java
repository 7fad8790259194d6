package com.amazon.zico.model;

import com.amazon.zico.lib.R;

/**
 * Icon and toggle behaviour for bulk selection. DISABLED never leaves itself through toggle(), so
 * the mode changes only when it is set explicitly.
 */
public enum BulkSelectMode {

    /** UI for bulk select. */
    ACTIVE(R.drawable.ic_bulk_select_active),

    /** UI for regular, normal view (single select). */
    INACTIVE(R.drawable.ic_bulk_select_dark),

    /** UI for disabled state, i.e. when there are no documents to be shown in current view. */
    DISABLED(R.drawable.ic_bulk_select_disabled);

    public final int iconResId;

    private BulkSelectMode(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean isEnabled() {
        return this != DISABLED;
    }

    public BulkSelectMode toggle() {
        BulkSelectMode nextMode;
        switch (this) {
            case ACTIVE:
                nextMode = INACTIVE;
                break;
            case INACTIVE:
                nextMode = ACTIVE;
                break;
            case DISABLED:
                nextMode = DISABLED;
                break;
            // Unreachable, but without it nextMode would not be definitely assigned and the method
            // would not compile.
            default:
                throw new IllegalStateException("Unexpected state: " + this);
        }
        return nextMode;
    }

}
