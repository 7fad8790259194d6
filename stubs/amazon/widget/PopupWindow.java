// Stand-in for the device framework's amazon.widget.PopupWindow.
package amazon.widget;

import android.content.Context;
import android.view.View;

/**
 * The platform popup window, made with its content view.
 */
public class PopupWindow extends android.widget.PopupWindow {

    public PopupWindow(Context context, View contentView) {
        super(context);
        setContentView(contentView);
    }
}
