// Stand-in for the device framework's amazon.widget.NavigationPaneMenuItem.
package amazon.widget;

/**
 * One entry of a {@link NavigationPaneMenu}.
 */
public class NavigationPaneMenuItem {

    private final long itemId;
    private final CharSequence title;

    NavigationPaneMenuItem(long itemId, CharSequence title) {
        this.itemId = itemId;
        this.title = title;
    }

    public long getItemId() {
        return itemId;
    }

    CharSequence getTitle() {
        return title;
    }
}
