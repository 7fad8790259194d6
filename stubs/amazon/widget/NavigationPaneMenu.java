// Stand-in for the device framework's amazon.widget.NavigationPaneMenu.
package amazon.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered items of a {@link NavigationPane}.
 */
public class NavigationPaneMenu {

    private final List<NavigationPaneMenuItem> items = new ArrayList<>();

    /** Inflates a menu resource and takes its visible items. */
    public static NavigationPaneMenu inflateFromMenuResource(Context context, int menuResource) {
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        new MenuInflater(context).inflate(menuResource, menu);
        NavigationPaneMenu result = new NavigationPaneMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                result.items.add(new NavigationPaneMenuItem(item.getItemId(), item.getTitle()));
            }
        }
        return result;
    }

    public void removeItemWithId(long id) {
        for (Iterator<NavigationPaneMenuItem> it = items.iterator(); it.hasNext();) {
            if (it.next().getItemId() == id) {
                it.remove();
            }
        }
    }

    /** Returns the item with the id, or null. */
    public NavigationPaneMenuItem findItemById(long id) {
        for (NavigationPaneMenuItem item : items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    List<NavigationPaneMenuItem> getItems() {
        return items;
    }
}
