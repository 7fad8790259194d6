// Stand-in for the device framework's amazon.util.ViewHolder.
package amazon.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds views inside one item view, remembering each lookup.
 */
public class ViewHolder {

    private final View itemView;
    private final SparseArray<View> found = new SparseArray<>();

    ViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View findViewById(int id) {
        View view = found.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            found.put(id, view);
        }
        return view;
    }
}
