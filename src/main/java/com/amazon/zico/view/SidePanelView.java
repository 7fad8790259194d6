/*
 * Contract for the side panel: initialize it, display location and sort, and open or close the
 * left panel.
 */
package com.amazon.zico.view;

import com.amazon.zico.model.Location;
import com.amazon.zico.model.Sort;

/**
 * View for the side panel.
 */
public interface SidePanelView {

    void init();

    void showLocation(Location location);

    void showSort(Sort sort);

    void openLeftPanel();
    void closeLeftPanel();
}
