// Stand-in for the device framework's amazon.widget.DownloadButtonBadgeOptions.
package amazon.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Badge showing a download's progress (0 to 100).
 */
public class DownloadButtonBadgeOptions extends BadgeOptions {

    private int progress;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    View createBadgeView(Context context) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setProgress(progress);
        bar.setMinWidth((int) (96 * context.getResources().getDisplayMetrics().density));
        return bar;
    }

    @Override
    int getGravity() {
        return Gravity.BOTTOM | Gravity.START;
    }
}
