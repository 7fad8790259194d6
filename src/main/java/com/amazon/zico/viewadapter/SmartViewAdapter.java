package com.amazon.zico.viewadapter;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.amazon.kindle.cms.api.CollectionItem;
import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.adapter.CmsApiAdapter;
import com.amazon.zico.legacy.R;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.SmartTab;
import com.amazon.zico.model.SourceGroup;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.QueryParts;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * This is a family of CursorTreeAdapter and provides grouped document cursors.
 */
public class SmartViewAdapter extends CursorTreeAdapter implements SectionIndexer {

    /**
     * Shared logger for the whole class; it is used only to report unexpected TIME group indexes.
     */
    private static final Logger LOG = LogUtil.getLogger(SmartViewAdapter.class);

    private final AbstractActivity activity;
    private final DocumentsViewAdapterHelper documentsViewAdapterHelper;

    /** The tab that is selected, based on which the parent cursor defines it's grouping category */
    private SmartTab tabSelected;

    private final CmsApiAdapter cmsApiAdapter;

    /**
     * Maps a TIME group's integer _id to its header label by list position: 0 is today and 5 is
     * last year. Reordering this list relabels every time group. An _id outside 0–5 makes get()
     * throw IndexOutOfBoundsException.
     */
    private static final ImmutableList<Integer> timeList = new ImmutableList.Builder<Integer>()
            .add(R.string.smart_view_today)
            .add(R.string.smart_view_yesterday)
            .add(R.string.smart_view_this_week)
            .add(R.string.smart_view_this_month)
            .add(R.string.smart_view_this_year)
            .add(R.string.smart_view_last_year)
            .build();

    /**
     * Constructor.
     * @param activity Hosting activity. Cannot be null.
     */
    @Inject
    public SmartViewAdapter(final AbstractActivity activity, final DocumentsViewAdapterHelper documentsViewAdapterHelper, CmsApiAdapter cmsApiAdapter) {
        // The adapter starts with no group cursor, so it shows no groups until a group cursor is
        // supplied. It does not requery on content changes: the loader reloads the groups. Java
        // requires the super call first, so the null checks below run only after the base class
        // already has the activity.
        super(null, activity, false);
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(documentsViewAdapterHelper);
        Preconditions.checkNotNull(cmsApiAdapter);

        this.activity = activity;
        this.documentsViewAdapterHelper = documentsViewAdapterHelper;
        this.cmsApiAdapter = cmsApiAdapter;
    }

    /**
     * Setter for the tab that is selected, based on which the parent cursor defines it's grouping category
     * @param tabSelected the tab that is being selected
     */
    public void setTabSelected(SmartTab tabSelected) {
        this.tabSelected = tabSelected;
    }

    /**
     * Calls the instance of DocumentsViewAdapterHelper
     * @return boolean denoting status of cloud view
     */
    public boolean isCloudView() {
        return documentsViewAdapterHelper.isCloudView();
    }

    /**
     * Combines all children cursors for all groups
     * @return cursor for all books
     */
    public Cursor getAllCursor() {
        // Builds one cursor over every document in every group, in group order. With zero groups
        // the MergeCursor is empty. A null slot from getChild is skipped by MergeCursor, so it
        // adds no rows.
        int groupCount = getGroupCount();
        Cursor[] cursorSet = new Cursor[groupCount];
        // The loop counts down and fills slot groupCount - 1 first. The slots still end up in
        // group order.
        for (; groupCount != 0; groupCount--) {
            cursorSet[groupCount - 1] = getChild((groupCount - 1), 0);
        }
        return new MergeCursor(cursorSet);
    }

    /**
     * Sets the group header text according to the selected tab. setTabSelected must be called
     * before any group is bound, because switching on a null tab throws NullPointerException.
     */
    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        TextView groupHeader = (TextView) view.findViewById(R.id.source_name);
        int idIndex = cursor.getColumnIndex("_id");
        final String rowValue = cursor.getString(idIndex);
        switch(tabSelected) {
            case SOURCE:
                // A SOURCE group with a null _id is the "others" group. The author query in
                // getChildrenCursor matches it by treating a null group value as null author.
                groupHeader.setText(rowValue == null ? activity.getString(R.string.others) : rowValue);
                break;
            case NAME:
                groupHeader.setText(rowValue);
                break;
            case COLLECTION:
                // COLLECTION group rows carry their label in "title", not in _id.
                groupHeader.setText(cursor.getString(cursor.getColumnIndex("title")));
                break;
            case TIME:
                // The _id of a TIME group row is an index into timeList, not a label.
                int titleResId = timeList.get(cursor.getInt(idIndex));
                if (titleResId != -1) {
                    groupHeader.setText(titleResId);
                } else {
                    LOG.warn("Label not found for index {}", cursor.getInt(idIndex));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the query for one group's children and runs it on the calling thread. The tab decides
     * which group columns are read: _id for NAME and SOURCE, id for COLLECTION, and from/to for
     * TIME.
     */
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        Cursor groupItem = getGroup(groupCursor.getPosition());
        String rowValue = groupItem.getString(groupItem.getColumnIndex("_id"));
        boolean isRowValueNull = (rowValue == null);
        final String[] locations;

        // CLOUD_DEVICE documents appear in both views. Cloud view adds CLOUD documents and device
        // view adds DEVICE documents.
        if (isCloudView()) {
            locations = new String[]{DocumentLocation.CLOUD.getDbValue(), DocumentLocation.CLOUD_DEVICE.getDbValue()};
        } else {
            locations = new String[]{DocumentLocation.DEVICE.getDbValue(), DocumentLocation.CLOUD_DEVICE.getDbValue()};
        }

        final QueryParts queryParts;
        switch (tabSelected) {
            // NAME groups need a non-null _id, because toLowerCase on null throws
            // NullPointerException. The name is matched as a prefix in both its lowercased and its
            // original form. toLowerCase uses the default locale.
            case NAME:
                queryParts = QueryParts.builder()
                        .addPrefixClause("name", rowValue.toLowerCase())
                        .addPrefixClause("name", rowValue)
                        .addDisjunctiveClause("type", QueryParts.Operator.EQUALS, SourceGroup.ALL_DOCS.dbSources)
                        .addDisjunctiveClause("location", QueryParts.Operator.EQUALS, locations)
                        .build();
                break;
            // A collection's documents are the object_ids that cmsApiAdapter returns for the
            // group's "id" column. They are then filtered by location.
            case COLLECTION:
                queryParts = QueryParts.builder()
                        .addDisjunctiveClause("object_id", QueryParts.Operator.EQUALS, cmsApiAdapter.getDocIds(groupItem.getString(groupItem.getColumnIndex("id"))))
                        .addDisjunctiveClause("location", QueryParts.Operator.EQUALS, locations)
                        .build();
                break;
            // Children of a TIME group have last_touched <= the group's "to" value and >= its
            // "from" value. Both bounds are inclusive.
            case TIME:
                queryParts = QueryParts.builder()
                        .addDisjunctiveClause("last_touched", QueryParts.Operator.LESSTHAN_EQUALS, new String[]{groupItem.getString(groupItem.getColumnIndex("to"))})
                        .addDisjunctiveClause("last_touched", QueryParts.Operator.GREATERTHAN_EQUALS, new String[]{groupItem.getString(groupItem.getColumnIndex("from"))})
                        .addDisjunctiveClause("type", QueryParts.Operator.EQUALS, SourceGroup.ALL_DOCS.dbSources)
                        .addDisjunctiveClause("location", QueryParts.Operator.EQUALS, locations)
                        .build();
                break;
            // Covers SOURCE and any other tab. With a null group value, the column text becomes
            // "author is null or author", so the clause also matches documents with no author. The
            // filter value is then an empty string.
            default:
                queryParts = QueryParts.builder()
                        .addDisjunctiveClause((isRowValueNull ? "author is null or author" : "author"), QueryParts.Operator.EQUALS, new String[]{isRowValueNull ? "" : rowValue})
                        .addDisjunctiveClause("type", QueryParts.Operator.EQUALS, SourceGroup.ALL_DOCS.dbSources)
                        .addDisjunctiveClause("location", QueryParts.Operator.EQUALS, locations)
                        .build();
        }

        // Most recently touched documents come first. object_id breaks ties, so rows with equal
        // times keep a fixed order.
        final CursorLoader cursorLoader = new CursorLoader(activity, DocumentsProvider.DOCUMENTS_CONTENT_URI, DocumentsRow.COLUMNS, queryParts.whereClause, queryParts.whereArgs, "last_touched desc, object_id asc");
        Cursor childCursor = null;
        // Any failure is logged at debug level and null is returned, which leaves the group
        // without children. If the load returns null, moveToFirst throws, and that lands here too.
        // The load runs on the calling thread, the main thread, so its disk reads are let through
        // the thread policy for this load alone.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            childCursor = cursorLoader.loadInBackground();
            childCursor.moveToFirst();
        } catch (Exception e) {
            LOG.debug(e.getMessage());
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        return childCursor;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return documentsViewAdapterHelper.inflate(R.layout.smart_view_list_group, parent, false);
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        return documentsViewAdapterHelper.inflateChildView(parent);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        documentsViewAdapterHelper.bindView(view, context, cursor);
    }

    /**
     * Initializes the documentsViewAdapterHelper object
     */
    public void init() {
        documentsViewAdapterHelper.init();
    }

    /**
     * Pauses the documentsViewAdapterHelper object
     */
    public void pause() {
        documentsViewAdapterHelper.pause();
    }

    /**
     * Sets the cloud view status on the DocumentsViewAdapterHelper
     * @param isCloudView boolean denoting status of cloud view
     */
    public void setCloudView(boolean isCloudView) {
        documentsViewAdapterHelper.setCloudView(isCloudView);
    }

    /* Methods for implementing SectionIndexer to enable the FastScroll feature */
    @Override
    public Object[] getSections() {
        // Section labels come from the group cursor, in group order, and match the group headers.
        return cursorToArray(getCursor());
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return documentsViewAdapterHelper.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return documentsViewAdapterHelper.getSectionForPosition(position);
    }

    /**
     * Converts the cursor to an array of string for the Fast Scroll
     * @param cursor the cursor to be converted
     * @return Object[] array with the strings for groups
     */
    private Object[] cursorToArray(Cursor cursor)
    {
        // Walks the group cursor from the first row and leaves it past the last row. A null cursor
        // throws NullPointerException. Under the default branch the result is an empty array.
        List<String> list = new ArrayList<String>();
        cursor.moveToFirst();
        String rowValue = "";
        while (!cursor.isAfterLast()) {
            switch(tabSelected) {
                case SOURCE:
                    rowValue = cursor.getString(cursor.getColumnIndex("_id"));
                    // Null sources are labeled with the same "others" string as in bindGroupView,
                    // so section labels match the headers.
                    rowValue = rowValue == null ? activity.getString(R.string.others) : rowValue;
                    list.add(rowValue);
                    break;
                case NAME:
                    rowValue = cursor.getString(cursor.getColumnIndex("_id"));
                    list.add(rowValue);
                    break;
                case COLLECTION:
                    rowValue = cursor.getString(cursor.getColumnIndex("title"));
                    list.add(rowValue);
                    break;
                case TIME:
                    // Uses the same 0–5 index rule as bindGroupView. An out-of-range _id throws.
                    rowValue = activity.getString(timeList.get(cursor.getInt(cursor.getColumnIndex("_id"))));
                    list.add(rowValue);
                    break;
                default:
                    break;
            }
            cursor.moveToNext();
        }
        return list.toArray();
    }

    /**
     * Fetches the data for the collection list
     */
    public void fetchCollectionData() {
        cmsApiAdapter.fetchData();
    }

    /**
     * Returns the list of collections from the instance of CmsApiAdapter
     * @return List of Collection items
     */
    public List<CollectionItem> getCollectionList() {
        return cmsApiAdapter.getCollectionList();
    }
}
