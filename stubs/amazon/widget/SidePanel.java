// Stand-in for the device framework's amazon.widget.SidePanel.
package amazon.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A panel of a {@link SidePanelLayout}: holds one content view and is shown while open.
 */
public class SidePanel extends FrameLayout {

    SidePanel(Context context) {
        super(context);
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)
                && background.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && background.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            setBackgroundColor(background.data);
        }
        setClickable(true);
        setVisibility(GONE);
    }

    public void setContent(View content) {
        removeAllViews();
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void open() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void close() {
        setVisibility(GONE);
    }

    boolean isOpen() {
        return getVisibility() == VISIBLE;
    }
}
