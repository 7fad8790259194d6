// Stand-in for the device framework's amazon.widget.BadgeOptions.
package amazon.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A kind of badge that a {@link BadgeContainer} shows; each subclass makes its own badge view.
 */
public abstract class BadgeOptions {

    /** Makes the view that shows this badge. */
    abstract View createBadgeView(Context context);

    /** Where the badge sits in its container. */
    abstract int getGravity();

    static TextView newLabel(Context context, CharSequence text, int color) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(color);
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        return label;
    }
}
