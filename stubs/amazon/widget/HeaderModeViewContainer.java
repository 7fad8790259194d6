// Stand-in for the device framework's amazon.widget.HeaderModeViewContainer.
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the normal header; while a mode runs it shows the mode's contextual bar in its place.
 */
public class HeaderModeViewContainer extends FrameLayout {

    /**
     * A contextual header bar: a Done button that stops the mode, title, subtitle and one button
     * per visible item of its actions menu.
     */
    public static class ContextualHeaderBarProvider {

        private final LinearLayout bar;
        private final TextView titleView;
        private final TextView subtitleView;
        private final LinearLayout actionsRow;
        private Menu actionsMenu;
        private HeaderModeViewContainer container;

        public ContextualHeaderBarProvider(Context context) {
            bar = new LinearLayout(context);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);

            TextView done = HeaderActionBar.newButton(context, "Done");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (container != null) {
                        container.stopMode();
                    }
                }
            });
            bar.addView(done);

            LinearLayout titles = new LinearLayout(context);
            titles.setOrientation(LinearLayout.VERTICAL);
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            subtitleView = new TextView(context);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titles.addView(titleView);
            titles.addView(subtitleView);
            bar.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            actionsRow = new LinearLayout(context);
            actionsRow.setOrientation(LinearLayout.HORIZONTAL);
            bar.addView(actionsRow);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setSubtitle(String subtitle) {
            subtitleView.setText(subtitle);
        }

        /** Replaces the actions menu with a fresh inflation of the resource. */
        public Menu setActionsMenu(int menuResource) {
            actionsMenu = new PopupMenu(bar.getContext(), bar).getMenu();
            new MenuInflater(bar.getContext()).inflate(menuResource, actionsMenu);
            return actionsMenu;
        }

        /** Shows the actions menu's current items. */
        public void invalidateActionsMenu() {
            if (actionsMenu == null) {
                actionsRow.removeAllViews();
                return;
            }
            HeaderActionBar.fillActions(actionsRow, actionsMenu, Integer.MAX_VALUE, new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onActionClick(item);
                    return true;
                }
            });
        }

        public void onActionClick(MenuItem item) {
        }

        public void onStopMode() {
        }
    }

    private ContextualHeaderBarProvider current;
    private final List<View> hidden = new ArrayList<>();

    public HeaderModeViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the provider's bar in place of the header, ending any running mode first. */
    public void startMode(ContextualHeaderBarProvider provider) {
        stopMode();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                child.setVisibility(INVISIBLE);
                hidden.add(child);
            }
        }
        current = provider;
        provider.container = this;
        addView(provider.bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Ends the running mode, if any, shows the header again and tells the provider. */
    public void stopMode() {
        ContextualHeaderBarProvider provider = current;
        if (provider == null) {
            return;
        }
        current = null;
        provider.container = null;
        removeView(provider.bar);
        for (View child : hidden) {
            child.setVisibility(VISIBLE);
        }
        hidden.clear();
        provider.onStopMode();
    }
}
