// Stand-in for the device framework's amazon.util.LayoutManager.
package amazon.util;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives each item view one {@link ViewHolder}.
 */
public final class LayoutManager {

    private static final Map<View, ViewHolder> HOLDERS = new WeakHashMap<>();

    private LayoutManager() {
    }

    public static ViewHolder getViewHolder(View itemView) {
        ViewHolder holder = HOLDERS.get(itemView);
        if (holder == null) {
            holder = new ViewHolder(itemView);
            HOLDERS.put(itemView, holder);
        }
        return holder;
    }
}
