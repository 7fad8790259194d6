/*
 * Sets up and drives the left side panel of the host activity. init finds the side panel layout
 * and builds the menu and its data source on the injected executor. Then, on the main thread, it
 * inflates the panel content, places an optional sub-header and swaps the menu into its container.
 * The leftPanel field, set during init, is shared with open and close, which only log a warning if
 * init never reached it. Location, sort and the sub-header are no-op hooks that subclasses can
 * override.
 */
package com.amazon.zico.view;

import amazon.widget.NavigationPane;
import amazon.widget.SidePanel;
import amazon.widget.SidePanelLayout;
import amazon.widget.compound.sidepanelmenu.IDataSource;
import amazon.widget.compound.sidepanelmenu.SidePanelMenu;

import android.content.Context;
import android.view.View;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.adapter.CmsMenuAdapter;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.Location;
import com.amazon.zico.model.Sort;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MainThreadFutureCallback;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;

/**
 * Base implementation for SidePanelView.
 */
@Singleton
public class BaseSidePanelView implements SidePanelView {

    private static final Logger LOG = LogUtil.getLogger(BaseSidePanelView.class);

    @Inject
    AbstractActivity activity;

    @Inject
    ListeningExecutorService executor;

    @Inject
    CmsMenuAdapter cmsMenuAdapter;

    /**
     * Null until init finds the side panel layout, and it stays null if the layout is absent;
     * openLeftPanel and closeLeftPanel check for this.
     */
    private SidePanel leftPanel;

    /**
     * Initializes the left side panel.
     */
    @Override
    public void init() {
        LOG.trace("init");

        // Fails fast if injection has not happened, since every later step goes through the
        // activity.
        Preconditions.checkNotNull(activity);

        // prepare navigation side panel
        final SidePanelLayout sidePanelLayout = (SidePanelLayout)activity.findViewById(R.id.side_panel_layout);
        // Layouts without a side panel get no panel: leftPanel stays null and no menu is built.
        if (sidePanelLayout == null) {
            LOG.trace("SidePanelLayout not found; skipping further initialization");
            return;
        }
        // Assigned before the task is submitted, so the background callable and the main-thread
        // callback both read the same panel.
        leftPanel = sidePanelLayout.getLeftPanel();
        // create the side panel menu, off the UI thread
        final ListenableFuture<SidePanelMenu> leftPanelMenuFuture =
                executor.submit(new Callable<SidePanelMenu>() {
                    @Override
                    public SidePanelMenu call() throws Exception {
                        LOG.trace("initializeSidePanel");
                        // Runs on the executor thread, which keeps building the menu and its data
                        // source off the UI thread.
                        SidePanelMenu sidePanelMenu = new SidePanelMenu(activity, leftPanel);
                        IDataSource dataSource = cmsMenuAdapter.createMenuDataSource();
                        sidePanelMenu.setDataSource(dataSource);
                        return sidePanelMenu;
                    }
                });

        // complete leftPanel initialization on the UI thread after menu has been created
        Futures.addCallback(leftPanelMenuFuture, new MainThreadFutureCallback<SidePanelMenu>() {
            @Override
            public void onSuccessImpl(SidePanelMenu result) {
                // Passing false for attachToRoot uses sidePanelLayout only for layout parameters;
                // setContent attaches the view instead.
                View content = activity.getLayoutInflater().inflate(
                        R.layout.left_panel, sidePanelLayout, false);
                leftPanel.setContent(content);

                // potential header

                Optional<NavigationPane> header = createLeftPanelSubHeader(activity);
                // The base createLeftPanelSubHeader returns absent, so only subclasses that
                // override it touch the header container.
                if (header.isPresent()) {
                    activity.replaceView(R.id.header_container, header.get());
                }
                // assign the previously created menu
                activity.replaceView(R.id.menu_container, result);
            }
            @Override
            public void onFailureImpl(Throwable t) {
                // A failure is only logged; the panel gets no content but can still be opened,
                // because leftPanel is already set.
                LOG.error("Left panel initialization failed", t);
            }
        });
    }

    @Override
    public void openLeftPanel() {
        LOG.trace("openLeftPanel");
        // Open and close may be called before init finishes or when the layout is missing; in that
        // case they log and return.
        if (leftPanel != null) {
            leftPanel.open();
        } else {
            LOG.warn("leftPanel is null, skipping open");
        }
    }

    @Override
    public void closeLeftPanel() {
        LOG.trace("closeLeftPanel");
        if (leftPanel != null) {
            leftPanel.close();
        } else {
            LOG.warn("leftPanel is null, skipping close");
        }
    }

    @Override
    public void showLocation(Location location) {
        // do nothing for base implementation
    }

    @Override
    public void showSort(Sort sort) {
        // do nothing for base implementation
    }

    /**
     * Creates sub header view stub.
     *
     * @param context the context to create view with
     * @return Opt. with subheader if left panel has it
     */

    protected Optional<NavigationPane> createLeftPanelSubHeader(Context context) {
        // Returning absent means no header is placed; overrides build the pane with the given
        // context.
        return Optional.absent();
    }
}
