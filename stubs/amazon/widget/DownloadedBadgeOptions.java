// Stand-in for the device framework's amazon.widget.DownloadedBadgeOptions.
package amazon.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * Badge telling that the document is on the device.
 */
public class DownloadedBadgeOptions extends BadgeOptions {

    @Override
    View createBadgeView(Context context) {
        return newLabel(context, "On device", 0xFF2E7D32);
    }

    @Override
    int getGravity() {
        return Gravity.TOP | Gravity.END;
    }
}
