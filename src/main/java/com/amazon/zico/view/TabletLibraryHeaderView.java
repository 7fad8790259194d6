/*
 * Tablet header bar for the library screen. init finds the action bar and cloud/device toggle in
 * the activity layout and builds the sort pane. It also attaches listeners that turn navigation
 * clicks, toggle changes and sort picks into events posted on the bus. showFilter and showSort
 * redraw the title, toggle, sort menu and subtitle. They cache what they showed in displayedFilter
 * and displayedSort, so a repeated call with an equal value does nothing. The toggle and sort
 * listeners read that cache to decide whether to post an event or revert the toggle. init must run
 * before showFilter or showSort, since both use the views it sets.
 */
package com.amazon.zico.view;

import amazon.widget.HeaderActionBar;
import amazon.widget.NavigationPane;
import amazon.widget.NavigationPaneMenu;
import amazon.widget.NavigationPaneMenuItem;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amazon.zico.R;
import com.amazon.zico.event.DomainEvent;
import com.amazon.zico.event.LocationChangeEvent;
import com.amazon.zico.event.NavigateBackEvent;
import com.amazon.zico.event.OpenLeftPanelEvent;
import com.amazon.zico.event.SortChangeEvent;
import com.amazon.zico.manager.DemoModeManager;
import com.amazon.zico.model.LibraryFilter;
import com.amazon.zico.model.Location;
import com.amazon.zico.model.Sort;
import com.amazon.zico.util.LogUtil;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.EnumSet;

import javax.inject.Inject;

import org.slf4j.Logger;

public class TabletLibraryHeaderView extends BaseLibraryHeaderView
{
    private static final Logger LOG = LogUtil.getLogger(TabletLibraryHeaderView.class);

    private HeaderActionBar actionBar;

    private HeaderActionBar.CloudDeviceToggle cloudDeviceToggle;

    private NavigationPane refineNavPane;

    @Inject
    public DemoModeManager demoManager;

    /**
     * Last sort shown, absent until showSort first runs; both showSort and the sort-pane listener
     * compare against it to skip redundant work.
     */
    private Optional<Sort> displayedSort = Optional.absent();

    /**
     * Last filter shown, absent until showFilter first runs; the toggle listener checks it before
     * posting a location change.
     */
    private Optional<LibraryFilter> displayedFilter = Optional.absent();

    /**
     * Nothing is set here; the injection adapter fills demoManager after construction, and init
     * assigns the views.
     */
    @Inject
    public TabletLibraryHeaderView()
    {

    }

    @Override
    public void init()
    {
        super.init();

        // Get references from views in layout.
        actionBar = (HeaderActionBar) activity.findViewById(R.id.action_bar);
        // Fails at once with a NullPointerException if the layout has no action bar.
        Preconditions.checkNotNull(actionBar);

        // The toggle is the action view of the cloud/device menu item; a missing menu item would
        // throw on getActionView before the check below.
        cloudDeviceToggle = (HeaderActionBar.CloudDeviceToggle) actionBar.getActionsMenu()
                .findItem(R.id.menu_cloud_device).getActionView();
        Preconditions.checkNotNull(cloudDeviceToggle);

        // Bulk select and new document buttons.
        setBulkSelectButton(actionBar.findViewById(R.id.menu_bulk_select));

        setNewDocumentButton(actionBar.findViewById(R.id.menu_create_document));

        // OnActionClickListener and OnNavigationClickListener.
        actionBar.setOnHeaderActionBarClickListener(new HeaderActionBar.OnHeaderActionBarClickListener()
        {

            @Override
            public void onActionClick(MenuItem item)
            {
                handleActionClick(item);
            }

            @Override
            public void onNavigationClick(HeaderActionBar.NavigationSetting navigationSetting)
            {
                LOG.trace("actionBar.onNavigationClick: {}", navigationSetting);
                // Only UP maps to a back navigation; any other setting opens the left panel.
                DomainEvent event = (navigationSetting == HeaderActionBar.NavigationSetting.UP)
                        ? new NavigateBackEvent() : new OpenLeftPanelEvent();
                bus.post(event);
            }
        });

        // Cloud/device toggle listener.
        cloudDeviceToggle.addStateChangeListener(new HeaderActionBar.CloudDeviceToggle.StateChangeListener()
        {
            @Override
            public void onStateChange(HeaderActionBar.CloudDeviceToggle.State oldState,
                                      HeaderActionBar.CloudDeviceToggle.State newState)
            {
                LOG.trace("cloudDeviceToggle.onStateChange: newState={}", newState);

                // Any state other than CLOUD is treated as DEVICE.
                Location location = (newState == HeaderActionBar.CloudDeviceToggle.State.CLOUD)
                        ? Location.CLOUD : Location.DEVICE;

                // Branches are checked in order. In demo mode a switch to cloud is reverted and no
                // event is posted. A shown filter that cannot use the new location flips the
                // toggle back to the opposite state. Otherwise an event is posted only when no
                // filter is shown or the location differs from the shown filter's, so reaching the
                // filter's own location posts nothing.
                if (location == Location.CLOUD && demoManager.isDemo())
                {
                    // Don't allow switch to cloud in demo mode.
                    // Ux: Change toggle back to device and show tip.
                    cloudDeviceToggle.setState(HeaderActionBar.CloudDeviceToggle.State.DEVICE);
                    demoManager.showCloudTabNotice();
                }
                else if (displayedFilter.isPresent() && !displayedFilter.get().isSupportedLocation(location))
                {
                    // Location for current filter is fixed. Revert toggle state.
                    cloudDeviceToggle.setState((location == Location.CLOUD)
                            ? HeaderActionBar.CloudDeviceToggle.State.DEVICE
                            : HeaderActionBar.CloudDeviceToggle.State.CLOUD);
                }
                else if (!displayedFilter.isPresent() || displayedFilter.get().getLocation() != location)
                {
                    // Ux: Toggle to cloud or device tab, refresh library.
                    LocationChangeEvent event = new LocationChangeEvent(location);
                    // Posting hands the reload to whatever subscribes to location changes; this
                    // view does not change displayedFilter itself.
                    bus.post(event);
                }
            }
        });

        // Sort menu using navigation pane.
        refineNavPane = new NavigationPane(activity, new HeaderActionBar.RefineMenuNavigationPaneConfiguration());
        refineNavPane.setOnNavigationMenuItemClickListener(new NavigationPane.OnNavigationMenuItemClickListener()
        {
            @Override
            public boolean onNavigationMenuItemClick(NavigationPaneMenuItem navigationPaneMenuItem, View view)
            {
                long itemId = navigationPaneMenuItem.getItemId();
                // An item id that matches no Sort falls back to Sort.DEFAULT instead of failing.
                Sort sort = Sort.fromItemId(itemId).or(Sort.DEFAULT);
                Optional<Sort> selectedSort = Optional.of(sort);

                // Clicking the sort already shown posts nothing; before any sort is shown,
                // displayedSort is absent, so the first pick always differs.
                if (!displayedSort.equals(selectedSort))
                {
                    // showSort runs before posting so that displayedSort is updated and a repeat
                    // click is ignored.
                    showSort(sort);
                    SortChangeEvent event = new SortChangeEvent(sort);
                    bus.post(event);
                }

                return false; // don't consume event
            }
        });
        // The pane is attached as the action bar's refine content, under the localized "sort"
        // label.
        actionBar.setSimpleRefineContent(activity.getString(R.string.sort), refineNavPane);

        adjustMaxVisibleActions(); // for tablet only
    }

    /**
     * Show the specified library filter in the action bar.
     */
    @Override
    public void showFilter(LibraryFilter filter)
    {
        LOG.trace("showFilter: filter={}, displayedFilter={}", filter, displayedFilter);

        // A null filter throws a NullPointerException rather than clearing the bar.
        Preconditions.checkNotNull(filter);
        Optional<LibraryFilter> selectedFilter = Optional.of(filter);

        // Equality relies on LibraryFilter.equals; an equal filter leaves the title, toggle and
        // menu untouched.
        if (!displayedFilter.equals(selectedFilter))
        {
            // Show title.
            displayedFilter = selectedFilter;
            String title = filter.getTitle(activity);
            actionBar.setTitle(title);

            // Navigation setting is UP inside a folder, otherwise LEFT.
            HeaderActionBar.NavigationSetting navigationSetting = filter.inFolder()
                    ? HeaderActionBar.NavigationSetting.UP : HeaderActionBar.NavigationSetting.LEFT;
            actionBar.setNavigationSetting(navigationSetting);

            // Set cloud/device toggle.
            HeaderActionBar.CloudDeviceToggle.State state = filter.onDevice()
                    ? HeaderActionBar.CloudDeviceToggle.State.DEVICE
                    : HeaderActionBar.CloudDeviceToggle.State.CLOUD;
            // displayedFilter is assigned above, so if setState notifies the toggle listener, that
            // listener already compares against the new filter.
            cloudDeviceToggle.setState(state);

            // Filter sort menu.
            NavigationPaneMenu menu = NavigationPaneMenu.inflateFromMenuResource(activity, R.menu.refine_menu);
            // The menu is inflated fresh for each new filter, then each sort the filter cannot use
            // is removed, so the pane offers only valid sorts.
            for (Sort sort : EnumSet.allOf(Sort.class))
            {
                if (!filter.canSortBy(sort))
                {
                    menu.removeItemWithId(sort.itemId);
                }
            }
            refineNavPane.setMenu(menu);

            // Select current sort in the sort menu, falling back to the default if unsupported.
            Sort sort = displayedSort.or(Sort.DEFAULT);

            // The previous sort is kept when the new filter supports it. For example, a sort that
            // is absent from this filter's menu becomes Sort.DEFAULT.
            if (!filter.canSortBy(sort))
            {
                sort = Sort.DEFAULT;
            }
            refineNavPane.setSelectedItem(menu.findItemById(sort.itemId));

            // Show sort subtitle.
            showSort(sort);
        }
    }

    /**
     * Show the specified sort in the action bar.
     */
    @Override
    public void showSort(Sort sort)
    {
        LOG.trace("showSort: sort={}, displayedSort={}", sort, displayedSort);

        // A null sort throws a NullPointerException.
        Preconditions.checkNotNull(sort);
        Optional<Sort> selectedSort = Optional.of(sort);

        // An equal sort changes neither the subtitle nor the selection.
        if (!displayedSort.equals(selectedSort))
        {
            // Show sort.
            displayedSort = selectedSort;
            String sortName = activity.getString(sort.stringId);
            actionBar.setSubtitle(sortName);

            // Set filter sort menu to sort.
            NavigationPaneMenu menu = refineNavPane.getMenu();
            // The pane has no menu until showFilter sets one. The item is also null when the
            // current filter's menu lacks this sort; either way nothing is selected.
            NavigationPaneMenuItem item = (menu != null) ? menu.findItemById(sort.itemId) : null;
            if (item != null)
            {
                refineNavPane.setSelectedItem(item);
            }
        }
    }

    /**
     * Limits the action bar to one visible action on narrow displays with a large default font size.
     */
    private void adjustMaxVisibleActions()
    {
        // The width of the default display and the text size of a new default TextView, both in
        // pixels, select the limit. For example, width 800 with font 26 gives one visible action,
        // while width 1280 or font 24 leaves the limit unchanged.
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = wm.getDefaultDisplay().getWidth();
        TextView t = new TextView(activity);
        // The cast truncates the fractional pixel size before it is compared with 26.
        int font = (int) t.getTextSize();
        if (width <= 800 && font >= 26)
        {
            actionBar.setMaxVisibleActions(1);
        }
    }

}
