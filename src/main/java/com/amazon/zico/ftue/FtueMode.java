/*
 * Pairs each FTUE mode with its instruction string and an ordered list of screens. FtueView walks
 * the list in order to add one item per screen, so list order is display order. Screens that are
 * not visible for the user's marketplace are skipped, so the view can show fewer items than the
 * list holds.
 */
package com.amazon.zico.ftue;

import com.amazon.zico.R;
import com.google.common.collect.ImmutableList;

/**
 * Controls the mode for rendering the FTUE view, including the screen order and instruction text.
 */
public enum FtueMode {
    /**
     * Ends with BROWSE_DEVICE, whose handler opens the device tab, while DEVICE_EMPTY ends with
     * DOWNLOAD_FROM_CLOUD, which opens the cloud tab.
     */
    CLOUD_EMPTY(R.string.ftue_no_docs_on_cloud,
                ImmutableList.of(FtueScreen.EMAIL,
                                 FtueScreen.CLOUD_DRIVE,
                                 FtueScreen.BROWSER,
                                 FtueScreen.BROWSE_DEVICE)),
    DEVICE_EMPTY(R.string.ftue_no_docs_on_device,
                 ImmutableList.of(FtueScreen.EMAIL,
                                  FtueScreen.SIDELOAD,
                                  FtueScreen.BROWSER,
                                  FtueScreen.DOWNLOAD_FROM_CLOUD)),
    ADD_DOCS(R.string.ftue_full_add_docs,
             ImmutableList.of(FtueScreen.EMAIL,
                              FtueScreen.CLOUD_DRIVE,
                              FtueScreen.BROWSER,
                              FtueScreen.SIDELOAD));
    /**
     * Used by FtueView's two-argument constructor when no mode is given.
     */
    public static final FtueMode DEFAULT = ADD_DOCS;
    public final int instructionResId;
    public final ImmutableList<FtueScreen> screens;

    FtueMode(int instructionResId, ImmutableList<FtueScreen> screens) {
        this.instructionResId = instructionResId;
        this.screens = screens;
    }
}
