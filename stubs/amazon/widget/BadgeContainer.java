// Stand-in for the device framework's amazon.widget.BadgeContainer.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a list row's views and shows the badges applied to it, at most one of each kind, above
 * them.
 */
public class BadgeContainer extends FrameLayout {

    private final Map<Class<? extends BadgeOptions>, View> badges = new HashMap<>();

    public BadgeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the badge, replacing a badge of the same kind. */
    public void applyBadge(BadgeOptions options) {
        removeBadge(options.getClass());
        View badge = options.createBadgeView(getContext());
        badges.put(options.getClass(), badge);
        addView(badge, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                options.getGravity()));
    }

    public void removeBadge(Class<? extends BadgeOptions> kind) {
        View badge = badges.remove(kind);
        if (badge != null) {
            removeView(badge);
        }
    }

    /** Routes clicks on the shown badge of that kind to the listener. */
    public void setBadgeOnClickListener(Class<? extends BadgeOptions> kind, View.OnClickListener listener) {
        View badge = badges.get(kind);
        if (badge != null) {
            badge.setOnClickListener(listener);
        }
    }
}
