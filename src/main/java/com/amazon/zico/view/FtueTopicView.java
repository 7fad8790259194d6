package com.amazon.zico.view;

import com.amazon.zico.model.FtueScreen;

/**
 * Common interface for FTUE topic views.
 *
 * Provides access to the method for initializing a topic view.
 */
public interface FtueTopicView {

    /**
     * Fills the topic view from the given screen; the tablet variant reads its largeIcon.
     */
    public void init(FtueScreen ftueScreen);
}
