/*
 * Drives a library screen's header. It finds the action bar and an optional header container in
 * the injected activity. It tracks the bulk-select mode and keeps a bulk-select button's enabled
 * state in step with it. It also shows a contextual bar of document actions. User actions go out
 * as events on the injected bus: ActionClickEvent for contextual actions,
 * BulkSelectModeChangeEvent when bulk select toggles or the contextual bar stops, and
 * CreateDocumentEvent from the new-document popup. init must run before the other methods, because
 * they use the views it stores.
 */
package com.amazon.zico.view;

import amazon.widget.HeaderModeViewContainer;
import amazon.widget.PopupWindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.zico.action.DocumentAction;
import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.event.ActionClickEvent;
import com.amazon.zico.event.BulkSelectModeChangeEvent;
import com.amazon.zico.event.CreateDocumentEvent;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.BulkSelectMode;
import com.amazon.zico.model.LibraryFilter;
import com.amazon.zico.model.Sort;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MenuUtil;
import com.amazon.zico.util.MetricsUtil;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.Iterables;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Base header view for all library classes
 */
public abstract class BaseLibraryHeaderView implements LibraryHeaderView
{

    /*
     * Static Logger instance
     */
    private static final Logger LOG = LogUtil.getLogger(BaseLibraryHeaderView.class);

    /*
     * Injected members
     */

    @Inject
    AbstractActivity activity;

    /**
     * Every user choice leaves this class as an event posted here; other code reacts to the
     * events.
     */
    @Inject
    Bus bus;

    /*
     * Member variables
     */

    private View actionBar;
    /**
     * Has no initializer, so it is null until init runs; showContextualActionBar and
     * hideContextualActionBar depend on init having set it.
     */
    private Optional<HeaderModeViewContainer> headerViewContainer;

    /**
     * Absent until a subclass registers the button; while absent, mode changes only update the
     * stored mode.
     */
    private Optional<View> bulkSelectButton = Optional.absent();
    private Optional<View> newDocumentButton = Optional.absent();

    /**
     * Starts at DISABLED rather than absent, so a first showBulkSelectMode(DISABLED) counts as
     * unchanged and is skipped.
     */
    private Optional<BulkSelectMode> bulkSelectMode = Optional.of(BulkSelectMode.DISABLED);
    /**
     * Holds the most recently started contextual bar's provider. It stays set after
     * hideContextualActionBar, so later setDisplayedActions and setDocumentsSelected calls still
     * reach it.
     */
    private Optional<HeaderModeViewContainer.ContextualHeaderBarProvider> headerBarProvider = Optional.absent();

    /*
     * Implementation of LibraryHeaderView interface
     */

    @Override
    public void init()
    {
        LOG.info("init ({})", getClass().getSimpleName());
        this.actionBar = this.activity.findViewById(R.id.action_bar);
        // A layout without action_bar fails here; the popup needs this view as its anchor and
        // root.
        Preconditions.checkNotNull(this.actionBar);

        // The cast fails at run time if the view is of another type.
        this.headerViewContainer = Optional.fromNullable((HeaderModeViewContainer) this.activity
                .findViewById(R.id.header_view_container));
    }

    /**
     * Subclasses must render the given filter themselves.
     */
    @Override
    public abstract void showFilter(final LibraryFilter filter);

    /**
     * Sorting is shown nowhere by default; subclasses override this to display it.
     */
    @Override
    public void showSort(final Sort sort)
    {
    }

    @Override
    public void showBulkSelectMode(final BulkSelectMode mode)
    {
        LOG.trace("showBulkSelectMode: {}", mode);
        Preconditions.checkNotNull(mode);

        final Optional<BulkSelectMode> modeOptional = Optional.of(mode);

        // Optional equality compares the wrapped modes, so repeating the current mode changes
        // neither the field nor the button.
        if (this.bulkSelectMode.equals(modeOptional))
        {
            LOG.trace("Bulk select mode unchanged, skipping");
        }
        else
        {
            this.bulkSelectMode = modeOptional;

            if (this.bulkSelectButton.isPresent())
            {
                // The button's enabled state follows the new mode's isEnabled.
                this.bulkSelectButton.get().setEnabled(mode.isEnabled());
            }
        }
    }

    @Override
    public void showContextualActionBar(final ImmutableCollection<DocumentAction> actions)
    {
        LOG.trace("showContextualActionBar: {}", Iterables.toString(actions));
        Preconditions.checkNotNull(actions);

        // With no container the bar cannot appear, and any earlier provider is kept.
        if (!this.headerViewContainer.isPresent())
        {
            LOG.trace("Header view container is absent, skipping");
        }
        else
        {
            // A fresh provider is built on each call; its handlers post to the bus before running
            // the base handling.
            final HeaderModeViewContainer.ContextualHeaderBarProvider provider = new HeaderModeViewContainer.ContextualHeaderBarProvider(
                    this.activity)
            {
                @Override
                public void onActionClick(final MenuItem item)
                {
                    LOG.trace("onActionClick: {}", item);
                    final ActionClickEvent event = new ActionClickEvent(item.getItemId());
                    // The click is posted with the menu item id before the base provider handles
                    // it.
                    BaseLibraryHeaderView.this.bus.post(event);
                    super.onActionClick(item);
                }

                @Override
                public void onStopMode()
                {
                    LOG.trace("onStopMode");
                    // Leaving the contextual mode reports INACTIVE on the bus, but this class's
                    // stored mode only changes through a later showBulkSelectMode call.
                    final BulkSelectModeChangeEvent event = new BulkSelectModeChangeEvent(BulkSelectMode.INACTIVE);
                    BaseLibraryHeaderView.this.bus.post(event);
                    super.onStopMode();
                }

            };
            String title = this.activity.getString(R.string.selection);
            provider.setTitle(title);

            // The provider must be stored before setDisplayedActions, which builds a menu only
            // when headerBarProvider is present. Reversing the two lines would leave the new bar
            // without actions.
            this.headerBarProvider = Optional.of(provider);
            setDisplayedActions(actions);
            // The mode starts after the title and actions are in place.
            this.headerViewContainer.get().startMode(provider);
        }
    }

    @Override
    public void hideContextualActionBar()
    {
        LOG.trace("hideContextualActionBar");

        if (this.headerViewContainer.isPresent())
        {
            // Only the container's mode stops; headerBarProvider keeps the last provider.
            this.headerViewContainer.get().stopMode();
        }
    }

    @Override
    public void setDisplayedActions(final ImmutableCollection<DocumentAction> actions)
    {
        LOG.trace("setDisplayedActions: {}", Iterables.toString(actions));

        if (this.headerBarProvider.isPresent())
        {
            // Each call sets the full document_actions menu afresh, hands it to MenuUtil.pruneMenu
            // with the requested actions, and then asks the bar to redraw its menu.
            final Menu menu = this.headerBarProvider.get().setActionsMenu(R.menu.document_actions);
            MenuUtil.pruneMenu(menu, actions);
            this.headerBarProvider.get().invalidateActionsMenu();
        }
    }

    @Override
    public void setDocumentsSelected(final int selected)
    {
        // Negative counts throw IllegalArgumentException; zero is allowed and is formatted like
        // any other count.
        Preconditions.checkArgument(selected >= 0);

        if (this.headerBarProvider.isPresent())
        {
            // string is essentially 'x selected'
            this.headerBarProvider.get().setSubtitle(String.format(this.activity.getResources().getString(R.string.number_selected), selected));
        }
    }

    /**
     * Sets the bulk select button for this view.
     */
    protected void setBulkSelectButton(final View bulkSelectButton)
    {
        // Passing null unregisters the button.
        this.bulkSelectButton = Optional.fromNullable(bulkSelectButton);

        if (this.bulkSelectButton.isPresent())
        {
            // A button registered after a mode change picks up that mode's enabled state at once.
            final boolean isBulkSelectAllowed = this.bulkSelectMode.isPresent() && this.bulkSelectMode.get().isEnabled();
            this.bulkSelectButton.get().setEnabled(isBulkSelectAllowed);
        }
    }

    /**
     * Sets the create new document button for this view.
     */
    protected void setNewDocumentButton(final View newDocumentButton)
    {
        // Used only to place the new-document popup below the button.
        this.newDocumentButton = Optional.fromNullable(newDocumentButton);
    }

    protected void handleActionClick(final MenuItem item)
    {
        LOG.trace("handleActionClick: item={}", item);

        final int menuItemId = item.getItemId();

        // Menu ids are compared in a chain because resource ids are not compile-time constants in
        // library code, so a switch cannot be used.
        if (menuItemId == R.id.menu_create_document)
        {
            showNewDocumentPopup();
        }
        else if (menuItemId == R.id.menu_bulk_select)
        {
            toggleBulkSelect();
        }
        else if (menuItemId == R.id.menu_search)
        {
            this.activity.onSearchRequested();
        }
        else
        {
            // Unknown ids are logged, and nothing else happens.
            LOG.warn("Unknown menu item clicked: " + item);
        }
    }

    private void toggleBulkSelect()
    {
        // An absent mode would count as ACTIVE before toggling; the stored mode is only ever set
        // through Optional.of here.
        final BulkSelectMode newValue = this.bulkSelectMode.or(BulkSelectMode.ACTIVE).toggle();
        final Optional<BulkSelectMode> newValueOptional = Optional.of(newValue);

        // If toggling leaves the mode as it was, neither the view nor the bus is touched.
        // Otherwise the view updates before the event is posted.
        if (!this.bulkSelectMode.equals(newValueOptional))
        {
            showBulkSelectMode(newValue);
            this.bus.post(new BulkSelectModeChangeEvent(newValue));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showNewDocumentPopup()
    {
        LOG.trace("showNewDocumentPopup");

        final LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against the root with attachToRoot false gives the layout parameters of that
        // parent without adding the view to it.
        final View popupView = inflater.inflate(R.layout.create_document_popup, (ViewGroup) this.actionBar.getRootView(), false);
        final PopupWindow popupWindow = new PopupWindow(this.activity, popupView);

        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth((int) this.activity.getResources().getDimension(R.dimen.new_doc_popup_width));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setFocusable(true);

        // The popup is anchored under the button only when the button is registered and currently
        // shown; otherwise it is centered on the action bar's window.
        if (this.newDocumentButton.isPresent() && this.newDocumentButton.get().isShown())
        {
            final int[] location = new int[2];
            this.newDocumentButton.get().getLocationInWindow(location);

            final int iconOffset = location[0];
            final int measuredWidth = this.newDocumentButton.get().getMeasuredWidth();

            // Worked example: a button at x = 600 in the window with measured width 80 gives an
            // offset of 40 + 600 = 640, the button's horizontal center.
            popupWindow.showAsDropDown(this.actionBar, (measuredWidth / 2) + iconOffset, 0);
        }
        else
        {
            popupWindow.showAtLocation(this.actionBar, Gravity.CENTER, 0, 0);
        }

        // Counted each time the popup opens, whether or not a document type is then chosen.
        MetricsUtil.incrementMetricCount("CreateMenuOpened");

        final View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(final View item)
            {
                CreateDocumentEvent event = null;
                // The clicked view's id picks both the document type and the metric name.
                if (R.id.create_doc == item.getId())
                {
                    MetricsUtil.incrementMetricCount("CreateDOC");
                    event = new CreateDocumentEvent(CreateDocumentEvent.MimeType.WORD);
                }
                else if (R.id.create_xls == item.getId())
                {
                    MetricsUtil.incrementMetricCount("CreateXLS");
                    event = new CreateDocumentEvent(CreateDocumentEvent.MimeType.EXCEL);
                }
                else if (R.id.create_ppt == item.getId())
                {
                    MetricsUtil.incrementMetricCount("CreatePPT");
                    event = new CreateDocumentEvent(CreateDocumentEvent.MimeType.POWERPOINT);
                }

                // The popup is dismissed before the event is posted.
                popupWindow.dismiss();
                BaseLibraryHeaderView.this.bus.post(event);
            }
        };

        // Both colors are resolved once per popup and captured by the touch listener.
        final int defaultBgColor = this.activity.getResources().getColor(R.color.new_doc_bg_color);
        final int selectedBgColor = this.activity.getResources().getColor(R.color.new_doc_bg_selected_color);

        // OnTouch listener to highlight background when a word/excel/ppt is pressed
        final View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // change bg color
                        v.setBackgroundColor(selectedBgColor);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // restore bg color
                        v.setBackgroundColor(defaultBgColor);
                        break;
                }
                // Returning false leaves the touch unconsumed, so the click listener still fires
                // on release.
                return false;
            }
        };

        // The array order matches the create_doc, create_xls and create_ppt ids that the click
        // listener handles.
        final TextView[] createDocViews = { (TextView) popupView.findViewById(R.id.create_doc),
                (TextView) popupView.findViewById(R.id.create_xls), (TextView) popupView.findViewById(R.id.create_ppt) };

        // Register click listener on all 3 text views (Word, Excel, Ppt)
        for (final TextView createDocView : createDocViews)
        {
            createDocView.setOnClickListener(clickListener);
            createDocView.setOnTouchListener(touchListener);

            // Resize icon
            final Drawable origImage = createDocView.getCompoundDrawables()[0];
            // The left compound drawable (index 0) is scaled to the popup's icon size and set back
            // in the same position.
            final Drawable resizedImage = resize(origImage);
            createDocView.setCompoundDrawablesWithIntrinsicBounds(resizedImage, null, null, null);
        }
    }

    /**
     * Resize the drawable
     */
    private Drawable resize(final Drawable image)
    {
        // The drawable must be a BitmapDrawable; any other type fails this cast with
        // ClassCastException.
        final Bitmap b = ((BitmapDrawable) image).getBitmap();
        final int w = (int) this.activity.getResources().getDimension(R.dimen.new_doc_icon_width);
        final int h = (int) this.activity.getResources().getDimension(R.dimen.new_doc_icon_height);
        // The last argument enables filtering, which smooths the scaled image.
        final Bitmap bitmapResized = Bitmap.createScaledBitmap(b, w, h, true);
        // Passing the resources sets the new drawable's density to match the display.
        return new BitmapDrawable(this.activity.getResources(), bitmapResized);
    }

}
