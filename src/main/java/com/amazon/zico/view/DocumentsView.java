package com.amazon.zico.view;

import amazon.widget.EnhancedListView;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.activity.DocumentsActivity;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.event.DocumentClickEvent;
import com.amazon.zico.event.DocumentLongClickEvent;
import com.amazon.zico.event.DocumentSelectionChangeEvent;
import com.amazon.zico.event.DomainEvent;
import com.amazon.zico.legacy.R;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentTag;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;
import com.amazon.zico.util.ValidatingCursorIterable;
import com.amazon.zico.viewadapter.SmartViewAdapter;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Layout used for documents lists.
 */
public class DocumentsView extends LinearLayout implements LibraryView {

    private static final Logger LOG = LogUtil.getLogger(DocumentsView.class);
    @Inject
    DocsDownloadManager downloadManager;
    @Inject
    AbstractActivity activity;

    /** ListView this view provides */
    private ListView mListView;

    /** CursorAdapter for filling in the data */
    private CursorAdapter mListAdapter;

    /** Adapter used in Smart Views */
    private SmartViewAdapter smartViewAdapter; // maybe null
    /**
     * Selection state: with selectAllMode false the delta holds checked IDs, and with it true the
     * delta holds unchecked IDs. For example, false with {a, b} checks a and b, while true with
     * {a} checks every row except a.
     */
    private boolean mBulkSelectMode = false;

    /**  Identifiers for Documents objects toggled from the previous view state. */
    private final Set<String> mObjectSelectionDelta = new HashSet<String>();

    /** Represents the current "select-all" mode used in bulk selection. */
    private boolean selectAllMode = false;

    /** The toolbar for Smart Views.  Maybe null. */
    private LinearLayout smartTabsToolbar; // nullable

    public DocumentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain android.R.id.list. Several methods cast it to EnhancedListView,
        // so those need that list type.
        mListView = (ListView)findViewById(android.R.id.list);

        // The toolbar is looked up once an adapter is set.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getDocumentTag throws unless the row's tag is a DocumentTag, so every row view
                // must carry one.
                DocumentTag tag = getDocumentTag(view);
                DocumentClickEvent event = new DocumentClickEvent(view, position, tag);
                postEvent(event);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DocumentTag tag = getDocumentTag(view);
                DocumentLongClickEvent event = new DocumentLongClickEvent(view, position, tag);
                postEvent(event);

                // Returning true consumes the long press, so no click event follows it.
                return true;
            }
        });
    }

    /**
     * Sets the adapter that provides the data backing the UI
     *
     * @param adapter the cursor adapter to show
     */
    public void setAdapter(CursorAdapter adapter) {
        // Hiding the toolbar makes isInSmartViews false, so getSelection reads this adapter's
        // cursor.
        mListView.setAdapter(adapter);
        mListAdapter = adapter;

        // Look up the toolbar on first use and hide it
        if (smartTabsToolbar == null) {
            // The lookup is retried on each call until the toolbar is found.
            initialiseSmartToolbar();
        }
        if (smartTabsToolbar != null) {
            smartTabsToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Requires the list to be an EnhancedListView. Showing the toolbar switches getSelection to
     * the smart adapter's all-rows cursor, while mListAdapter keeps the previous adapter.
     */
    public void setAdapter(SmartViewAdapter adapter) {
        ((EnhancedListView)mListView).setAdapter(adapter);
        smartViewAdapter = adapter;

        // Initialise the smart views toolbar and show it
        if (smartTabsToolbar == null) {
            initialiseSmartToolbar();
        }
        if (smartTabsToolbar != null) {
            smartTabsToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scroll the underlying list view to the top.
     */
    public void scrollToTop() {
        mListView.setSelectionAfterHeaderView();
    }
    /**
     * Enters bulk select mode.
     *
     * @param selectedObjectId An optional object ID to be pre-selected when bulk select mode is enabled.
     */
    @Override
    public void enterBulkSelectMode(Optional<String> selectedObjectId) {
        LOG.trace("enterBulkSelectMode: selectedObjectId={}", selectedObjectId);

        // Repeated entry is ignored, so the pre-selected ID is added only when the mode first
        // turns on.
        if (!mBulkSelectMode) {
            mBulkSelectMode = true;
            // Reset so the delta again means checked IDs.
            selectAllMode = false;
            if (selectedObjectId.isPresent()) {
                mObjectSelectionDelta.add(selectedObjectId.get());
            }
            // Only attached children are rebound; off-screen rows are not touched here.
            updateVisibleItems();
            MetricsUtil.incrementMetricCount("BulkSelectEnabled");
        }
    }

    /**
     * Exits bulk select mode.
     */
    @Override
    public void exitBulkSelectMode() {
        LOG.trace("exitBulkSelectMode");

        if (mBulkSelectMode) {
            mBulkSelectMode = false;
            if (mObjectSelectionDelta != null) {
                mObjectSelectionDelta.clear();
            }
            updateVisibleItems();
        }
    }

    /**
     * Returns whether we allow entry into bulk select mode for the given library state.
     *
     * @return true if the list adapter has any items
     */
    @Override
    public boolean isBulkSelectModeAllowed() {
        // Counts the rows of the adapter shown, chosen as getSelection chooses it.
        return (isInSmartViews() ? smartViewAdapter.getGroupCount() : mListAdapter.getCount()) > 0;
    }

    private void updateVisibleItems() {
        int count = mListView.getChildCount();

        for (int i = 0; i < count; i++) {
            View item = mListView.getChildAt(i);
            onBindItem(item);
        }
    }

    @Override
    public void onBindItem(View item) {
        final DocumentTag tag = (DocumentTag)item.getTag();

        if (tag != null) {
            CheckBox checkBox = tag.getLayoutAdapter().getCheckbox();
            // The listener is removed before setChecked so that restoring the state does not
            // change the delta or post a selection event.
            checkBox.setOnCheckedChangeListener(null);
            if (mBulkSelectMode) {
                checkBox.setVisibility(VISIBLE);
                checkBox.setChecked(this.isObjectChecked(tag.getObjectId()));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A box whose state equals selectAllMode leaves the delta, and one that
                        // differs joins it. With selectAllMode true, unchecking a adds a, and
                        // checking it again removes a.
                        if (selectAllMode == isChecked) {
                            mObjectSelectionDelta.remove(tag.getObjectId());
                        } else {
                            mObjectSelectionDelta.add(tag.getObjectId());
                        }
                        postDocumentSelectionChangeEvent();
                    }
                });
            } else {
                // hide the check box
                checkBox.setVisibility(GONE);
            }
        }
    }

    private boolean isDownloading(String objectId) {
        return downloadManager.getDownloadState(objectId) != DownloadState.IDLE;
    }

    /**
     * Returns whether the following list data is in bulk selected mode.
     *
     * @return true if bulk selected mode, false otherwise.
     */
    public boolean isInBulkSelectMode() {
        return mBulkSelectMode;
    }

    /**
     * Performs a check box fetch on the delta set, inverting the
     * result if selectAllMode is on.
     *
     * @param objectId ID of the object to check
     * @return by accounting for selectAllMode, the adjusted check status of the object
     */
    public boolean isObjectChecked(String objectId) {
        return selectAllMode ? !mObjectSelectionDelta.contains(objectId) : mObjectSelectionDelta.contains(objectId);
    }

    /**
     * Checks or unchecks all visible checkboxes and sets selectAllMode accordingly,
     * clearing the delta object set.
     *
     * @param checked if true, check all boxes, otherwise uncheck all boxes
     */
    private void bulkSelectAll(boolean checked) {
        // setChecked below fires the row listeners; since selectAllMode already equals checked,
        // each one removes from the cleared delta and posts an event.
        selectAllMode = checked;
        mObjectSelectionDelta.clear();
        int count = mListView.getChildCount();

        for (int i = 0; i < count; i++) {
            View item = mListView.getChildAt(i);
            final DocumentTag tag = (DocumentTag)item.getTag();
            if (tag != null) {
                CheckBox checkBox = tag.getLayoutAdapter().getCheckbox();
                checkBox.setChecked(checked);
            }
        }

        // Posted even when no rows are attached.
        postDocumentSelectionChangeEvent();
    }

    /**
     * Gets the set of object IDs whose selection differs from the current select-all mode.
     *
     * @return the delta set
     */
    public Set<String> getObjectSelectionDelta() {
        // Returns the live set, so callers see later changes and can alter the selection.
        return mObjectSelectionDelta;
    }

    /**
     * Determines if the "Select All" checkbox for these list data is checked.
     *
     * @return true if "Select All" is checked, false if not.
     */
    public boolean isSelectAllChecked() {
        // Select-all counts only in bulk mode.
        return isInBulkSelectMode() && this.selectAllMode;
    }

    /**
     * Gets a flag indicating whether there are selected objects in the list.
     */
    private synchronized boolean hasSelectedObjects() {
        if (isInBulkSelectMode()) {
            Set<String> objectSelectionDelta = getObjectSelectionDelta();
            if (isSelectAllChecked()) {
                // Under select-all, any cursor row not in the delta means something is selected. A
                // null or empty cursor gives false.
                Cursor cursor = this.mListAdapter.getCursor();

                if (cursor == null) {
                    return false;
                } else {
                    // Moves the adapter's shared cursor and leaves it after the last row.
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        String objectId = DocumentsRow.getObjectId(cursor);
                        DocumentsRow.getLocation(cursor);
                        DocumentsRow.getSource(cursor);

                        if (!objectSelectionDelta.contains(objectId)) {
                            return true;
                        }
                    }
                }

                return false;
            }
            else {
                return !objectSelectionDelta.isEmpty();
            }
        }

        return false;
    }

    /**
     * Gets the selection from this view, taking at most 100 items.
     *
     * @return the selected documents
     */
    public ImmutableList<DocsListingObject> getSelection() {
        Cursor cursor;
        if (isInSmartViews()) {
            cursor = smartViewAdapter.getAllCursor();
        } else {
            cursor = mListAdapter.getCursor();
        }
        // A null cursor gives an empty list. The limit of 100 is passed to toList, and every
        // selection event carries this capped list.
        return cursor == null ? ImmutableList.<DocsListingObject>of() : new ValidatingCursorIterable<DocsListingObject>(cursor) {
            @Override
            protected DocsListingObject cursorToItem(Cursor cursor) {
                // A closed cursor yields null, which isValid rejects.
                return cursor.isClosed() ? null : new DocumentsRow(cursor).createDocsListingObject();
            }

            @Override
            protected boolean isValid(DocsListingObject docsListingObject) {
                if (docsListingObject == null) {
                    return false;
                }

                final String objectId = docsListingObject.getObjectId();

                boolean isChecked = mObjectSelectionDelta.contains(objectId);
                boolean selectAll = isSelectAllChecked();

                //If the select all button is checked then the delta set holds
                //the unchecked objects, so the result is inverted.
                if (selectAll) {
                    isChecked = !isChecked;
                }

                return isChecked;
            }
        }.toList(GET_SELECTION_MAX_ITEMS);
    }

    /**
     * Obtains the IDs of the selected objects based on the bulk select state.
     *
     * @return a {@code List<String>} of selected IDs for display/action.
     */
    public synchronized List<String> getSelectedObjectsIds() {
        List<String> selectedObjectIds = new ArrayList<String>();
        if (isInBulkSelectMode()) {
            Set<String> objectSelectionDelta = getObjectSelectionDelta();
            // Without select-all the delta itself is the selection, in the set's iteration order.
            if (!isSelectAllChecked()) { // normal bulk-select
                selectedObjectIds.addAll(objectSelectionDelta);
            } else {
                Cursor cursor = isInSmartViews() ? smartViewAdapter.getAllCursor() : this.mListAdapter.getCursor();
                if (cursor != null) { // filter on the delta set
                    // The walk stops early if the cursor is closed while iterating.
                    for (cursor.moveToFirst(); !cursor.isAfterLast() && !cursor.isClosed(); cursor.moveToNext()) {
                        String objectId = DocumentsRow.getObjectId(cursor);
                        if (!objectSelectionDelta.contains(objectId)) {
                            selectedObjectIds.add(objectId);
                        }
                    }
                }
            }
        }
        return selectedObjectIds;
    }

    @Override
    public View findItem(String objectId) {
        // A null ID matches nothing.
        if (objectId == null) {
            return null;
        }

        int count = mListView.getChildCount();

        // Only attached children are searched, so rows scrolled off screen give null. Every tagged
        // row must have a non-null object ID.
        for (int i = 0; i < count; ++i) {
            View view = mListView.getChildAt(i);
            DocumentTag tag = (DocumentTag)view.getTag();

            // skip children without a document tag
            while (tag == null && i < count - 1) {
                ++i;
                view = mListView.getChildAt(i);
                tag = (DocumentTag)view.getTag();
            }

            if (tag != null && tag.getObjectId().equals(objectId)) {
                return view;
            }
        }

        return null;
    }

    /**
     * Toggles the selection of a specified item when in bulk select mode.  If not called in bulk select
     * mode we return immediately.
     *
     * @param item the view to toggle
     */
    public void toggleItemSelection(View item) {
        // If not bulk-select mode, this is a noop
        if (!isInBulkSelectMode()) {
            return;
        }
        final DocumentTag tag = (DocumentTag)item.getTag();
        if (tag != null) {
            CheckBox checkbox = tag.getLayoutAdapter().getCheckbox();
            if (checkbox == null) {
                LOG.warn("ERROR: item has no checkbox & isSelectableInBulkMode is true!");
            } else {
                // Flipping the box goes through the listener installed in onBindItem, which
                // updates the delta and posts the event.
                checkbox.setChecked(!checkbox.isChecked());
            }
        }
    }

    private void postEvent(DomainEvent event) {
        LegacyZicoApplication.getInstance().postEvent(event);
    }

    private void postDocumentSelectionChangeEvent() {
        ImmutableList<DocsListingObject> docs = getSelection();
        DocumentSelectionChangeEvent event = new DocumentSelectionChangeEvent(docs);
        postEvent(event);
    }

    private static DocumentTag getDocumentTag(View view) {
        Object tag = view.getTag();
        // A null tag also fails instanceof and throws.
        if (tag instanceof DocumentTag) {
            return (DocumentTag)tag;
        }
        else {
            throw new IllegalStateException("View tag is not a DocumentTag: " + tag);
        }
    }

    public void expandGroup(int groupPosition) {
        ((EnhancedListView)mListView).expandGroup(groupPosition);
    }

    private void initialiseSmartToolbar() {
        smartTabsToolbar = (LinearLayout)activity.findViewById(R.id.smart_tabs_toolbar);
    }

    /**
     * @return true if the Smart Views Toolbar is present and visible
     */
    private boolean isInSmartViews() {
        // Toolbar visibility is the switch that getSelection uses to choose between the two
        // adapters.
        return smartTabsToolbar != null && smartTabsToolbar.getVisibility() == View.VISIBLE;
    }

    public void setSwipeListener(DocumentsActivity docsActivity) {
        mListView.setOnTouchListener(docsActivity);
    }

    public int getPositionForSection(int section) {
        return ((EnhancedListView)mListView).getFlatListPosition(EnhancedListView.getPackedPositionForGroup(section));
    }

    public int getSectionForPosition(int position) {
        // Flat position to packed expandable position, whose group index serves as the section.
        long sectionPackedPosition = ((EnhancedListView)mListView).getExpandableListPosition(position);
        return EnhancedListView.getPackedPositionGroup(sectionPackedPosition);
    }
}
