package com.amazon.zico.model;

import com.amazon.zico.lib.R;

/** Represents items within the GroupId for the left panel menu. */
public enum LeftPanelMenuGroup {

    /**
     * Lower priority sorts first, so LIBRARY is listed above ABOUT.
     */
    LIBRARY(R.string.library, 1),
    ABOUT(R.string.about, 2);

    public final int titleResId;
    public final int priority;

    LeftPanelMenuGroup(int titleResId, int priority) {
        this.titleResId = titleResId;
        this.priority = priority;
    }
}
