// Stand-in for the device framework's amazon.widget.SidePanelLayout.
package amazon.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the screen's content and, above it at the start edge, a left {@link SidePanel}. A touch
 * outside the open panel closes it.
 */
public class SidePanelLayout extends FrameLayout {

    private final SidePanel leftPanel;

    public SidePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftPanel = new SidePanel(context);
        int width = (int) (320 * getResources().getDisplayMetrics().density);
        addView(leftPanel, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public SidePanel getLeftPanel() {
        return leftPanel;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bringChildToFront(leftPanel);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (leftPanel.isOpen() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect bounds = new Rect();
            leftPanel.getHitRect(bounds);
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                leftPanel.close();
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
