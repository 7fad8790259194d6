// Stand-in for the device framework's amazon.widget.ErrorBadgeOptions.
package amazon.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

/**
 * Badge telling that the document has an error.
 */
public class ErrorBadgeOptions extends BadgeOptions {

    @Override
    View createBadgeView(Context context) {
        return newLabel(context, "Error", Color.RED);
    }

    @Override
    int getGravity() {
        return Gravity.TOP | Gravity.END;
    }
}
