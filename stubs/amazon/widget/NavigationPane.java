// Stand-in for the device framework's amazon.widget.NavigationPane.
package amazon.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical list of a {@link NavigationPaneMenu}'s items, one of them marked selected; reports
 * clicks to its listener.
 */
public class NavigationPane extends LinearLayout {

    public interface OnNavigationMenuItemClickListener {
        /** Returns true if the click is consumed; otherwise the pane selects the item. */
        boolean onNavigationMenuItemClick(NavigationPaneMenuItem item, View view);
    }

    private NavigationPaneMenu menu;
    private NavigationPaneMenuItem selectedItem;
    private OnNavigationMenuItemClickListener listener;
    private Runnable onItemChosen;

    public NavigationPane(Context context, HeaderActionBar.RefineMenuNavigationPaneConfiguration configuration) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnNavigationMenuItemClickListener(OnNavigationMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void setMenu(NavigationPaneMenu menu) {
        this.menu = menu;
        removeAllViews();
        for (final NavigationPaneMenuItem item : menu.getItems()) {
            final TextView row = new TextView(getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(2 * padding, padding, 2 * padding, padding);
            row.setText(item.getTitle());
            row.setTag(item);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean consumed = listener != null && listener.onNavigationMenuItemClick(item, row);
                    if (!consumed) {
                        setSelectedItem(item);
                    }
                    if (onItemChosen != null) {
                        onItemChosen.run();
                    }
                }
            });
            addView(row);
        }
        showSelection();
    }

    public NavigationPaneMenu getMenu() {
        return menu;
    }

    public void setSelectedItem(NavigationPaneMenuItem item) {
        selectedItem = item;
        showSelection();
    }

    /** Run after an item was clicked (the header bar closes its drop-down with it). */
    void setOnItemChosen(Runnable onItemChosen) {
        this.onItemChosen = onItemChosen;
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView row = (TextView) getChildAt(i);
            HeaderActionBar.markSelected(row, row.getTag() == selectedItem);
        }
    }
}
