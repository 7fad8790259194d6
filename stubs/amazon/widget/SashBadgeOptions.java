// Stand-in for the device framework's amazon.widget.SashBadgeOptions.
package amazon.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Corner sash badge, e.g. marking a new document.
 */
public class SashBadgeOptions extends BadgeOptions {

    public enum SashBadgeState {
        New
    }

    private final SashBadgeState state;

    public SashBadgeOptions(SashBadgeState state) {
        this.state = state;
    }

    @Override
    View createBadgeView(Context context) {
        TextView label = newLabel(context, state.name().toUpperCase(Locale.ROOT), Color.WHITE);
        label.setBackgroundColor(0xFFE47911);
        return label;
    }

    @Override
    int getGravity() {
        return Gravity.TOP | Gravity.START;
    }
}
