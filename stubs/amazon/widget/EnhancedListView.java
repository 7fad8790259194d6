// Stand-in for the device framework's amazon.widget.EnhancedListView.
package amazon.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * A list view that takes either a plain list adapter or an expandable one. An expandable adapter
 * is shown flat: each group's row, followed by its children while it is expanded. A click on a
 * group row expands or collapses it; clicks on child rows reach the item listeners.
 */
public class EnhancedListView extends ListView {

    private ExpandableListAdapter expandableAdapter;
    private DataSetObserver expandableObserver;
    private final Set<Integer> expandedGroups = new HashSet<>();
    private FlatAdapter flatAdapter;

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        releaseExpandableAdapter();
        super.setAdapter(adapter);
    }

    public void setAdapter(ExpandableListAdapter adapter) {
        releaseExpandableAdapter();
        expandableAdapter = adapter;
        flatAdapter = new FlatAdapter();
        expandableObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                flatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                flatAdapter.notifyDataSetInvalidated();
            }
        };
        adapter.registerDataSetObserver(expandableObserver);
        super.setAdapter(flatAdapter);
    }

    public void expandGroup(int groupPosition) {
        if (expandedGroups.add(groupPosition)) {
            expandableAdapter.onGroupExpanded(groupPosition);
            flatAdapter.notifyDataSetChanged();
        }
    }

    /** Flat list position (header views counted) of a packed group or child position, or -1. */
    public int getFlatListPosition(long packedPosition) {
        int type = ExpandableListView.getPackedPositionType(packedPosition);
        if (expandableAdapter == null || type == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
            return -1;
        }
        int group = ExpandableListView.getPackedPositionGroup(packedPosition);
        if (group >= expandableAdapter.getGroupCount()) {
            return -1;
        }
        int flat = getHeaderViewsCount();
        for (int g = 0; g < group; g++) {
            flat += 1 + visibleChildCount(g);
        }
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            flat += 1 + ExpandableListView.getPackedPositionChild(packedPosition);
        }
        return flat;
    }

    /** Packed group or child position of a flat list position (header views counted). */
    public long getExpandableListPosition(int flatListPosition) {
        int position = flatListPosition - getHeaderViewsCount();
        if (expandableAdapter == null || position < 0) {
            return ExpandableListView.PACKED_POSITION_VALUE_NULL;
        }
        for (int g = 0; g < expandableAdapter.getGroupCount(); g++) {
            if (position == 0) {
                return ExpandableListView.getPackedPositionForGroup(g);
            }
            int children = visibleChildCount(g);
            if (position <= children) {
                return ExpandableListView.getPackedPositionForChild(g, position - 1);
            }
            position -= 1 + children;
        }
        return ExpandableListView.PACKED_POSITION_VALUE_NULL;
    }

    public static int getPackedPositionGroup(long packedPosition) {
        return ExpandableListView.getPackedPositionGroup(packedPosition);
    }

    public static long getPackedPositionForGroup(int groupPosition) {
        return ExpandableListView.getPackedPositionForGroup(groupPosition);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        long packed = getExpandableListPosition(position);
        if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            return super.performItemClick(view, position, id);
        }
        int group = ExpandableListView.getPackedPositionGroup(packed);
        if (expandedGroups.remove(group)) {
            expandableAdapter.onGroupCollapsed(group);
        } else {
            expandedGroups.add(group);
            expandableAdapter.onGroupExpanded(group);
        }
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        flatAdapter.notifyDataSetChanged();
        return true;
    }

    /** Long presses on group rows are not passed on; only rows of items are. */
    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                long packed = getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    return false;
                }
                return listener.onItemLongClick(parent, view, position, id);
            }
        });
    }

    private void releaseExpandableAdapter() {
        if (expandableAdapter != null) {
            expandableAdapter.unregisterDataSetObserver(expandableObserver);
        }
        expandableAdapter = null;
        expandableObserver = null;
        flatAdapter = null;
        expandedGroups.clear();
    }

    private int visibleChildCount(int group) {
        return expandedGroups.contains(group) ? expandableAdapter.getChildrenCount(group) : 0;
    }

    /** The expandable adapter's groups and expanded children as one list. */
    private final class FlatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            for (int g = 0; g < expandableAdapter.getGroupCount(); g++) {
                count += 1 + visibleChildCount(g);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            long packed = getExpandableListPosition(position + getHeaderViewsCount());
            int group = ExpandableListView.getPackedPositionGroup(packed);
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                return expandableAdapter.getGroup(group);
            }
            return expandableAdapter.getChild(group, ExpandableListView.getPackedPositionChild(packed));
        }

        @Override
        public long getItemId(int position) {
            long packed = getExpandableListPosition(position + getHeaderViewsCount());
            int group = ExpandableListView.getPackedPositionGroup(packed);
            long groupId = expandableAdapter.getGroupId(group);
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                return expandableAdapter.getCombinedGroupId(groupId);
            }
            int child = ExpandableListView.getPackedPositionChild(packed);
            return expandableAdapter.getCombinedChildId(groupId, expandableAdapter.getChildId(group, child));
        }

        @Override
        public boolean hasStableIds() {
            return expandableAdapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            long packed = getExpandableListPosition(position + getHeaderViewsCount());
            return ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP ? 0 : 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            long packed = getExpandableListPosition(position + getHeaderViewsCount());
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                return true;
            }
            return expandableAdapter.isChildSelectable(ExpandableListView.getPackedPositionGroup(packed),
                    ExpandableListView.getPackedPositionChild(packed));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long packed = getExpandableListPosition(position + getHeaderViewsCount());
            int group = ExpandableListView.getPackedPositionGroup(packed);
            if (ExpandableListView.getPackedPositionType(packed) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                return expandableAdapter.getGroupView(group, expandedGroups.contains(group), convertView, parent);
            }
            int child = ExpandableListView.getPackedPositionChild(packed);
            boolean isLastChild = child == expandableAdapter.getChildrenCount(group) - 1;
            return expandableAdapter.getChildView(group, child, isLastChild, convertView, parent);
        }
    }
}
