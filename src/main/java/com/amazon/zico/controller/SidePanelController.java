/*
 * Opens the left side panel whenever an OpenLeftPanelEvent arrives on the bus, using the injected
 * panel view; as a singleton, one instance serves the whole graph.
 */
package com.amazon.zico.controller;

import com.amazon.zico.event.OpenLeftPanelEvent;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.view.SidePanelView;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;

@Singleton
public class SidePanelController extends DomainController {
    private static final Logger LOG = LogUtil.getLogger(SidePanelController.class);

    @Inject
    SidePanelView sidePanelView;

    @Subscribe
    public void onOpenLeftPanel(OpenLeftPanelEvent openLeftPanelEvent) {
        LOG.trace("onOpenLeftPanel");
        sidePanelView.openLeftPanel();
    }
}
