// Stand-in for the device framework's amazon.widget.ReadingProgressBadgeOptions.
package amazon.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

/**
 * Badge showing how far the document has been read.
 */
public class ReadingProgressBadgeOptions extends BadgeOptions {

    private CharSequence readingProgressText;

    public void setReadingProgressText(CharSequence readingProgressText) {
        this.readingProgressText = readingProgressText;
    }

    @Override
    View createBadgeView(Context context) {
        return newLabel(context, readingProgressText, Color.GRAY);
    }

    @Override
    int getGravity() {
        return Gravity.BOTTOM | Gravity.END;
    }
}
