// Stand-in for the device framework's amazon.widget.QueuedBadgeOptions.
package amazon.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

/**
 * Badge telling that a download is queued.
 */
public class QueuedBadgeOptions extends BadgeOptions {

    @Override
    View createBadgeView(Context context) {
        return newLabel(context, "Queued", Color.GRAY);
    }

    @Override
    int getGravity() {
        return Gravity.TOP | Gravity.END;
    }
}
