// Stand-in for the device framework's amazon.widget.PopupMenu.
package amazon.widget;

import android.content.Context;
import android.view.View;

/**
 * The platform popup menu.
 */
public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
