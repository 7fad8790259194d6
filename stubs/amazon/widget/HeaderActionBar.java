// Stand-in for the device framework's amazon.widget.HeaderActionBar.
package amazon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Header bar: navigation button, title and subtitle, an optional refine button that drops down a
 * {@link NavigationPane}, and one button per visible item of its actions menu. The actions menu is
 * inflated from the layout attribute {@code actionsMenu} (any namespace, e.g.
 * {@code header:actionsMenu="@menu/action_bar_menu"}); an item's action view is shown as is.
 */
public class HeaderActionBar extends LinearLayout {

    /** What the navigation button does: go up, or open the left panel. */
    public enum NavigationSetting {
        UP,
        LEFT
    }

    public interface OnHeaderActionBarClickListener {
        void onActionClick(MenuItem item);

        void onNavigationClick(NavigationSetting navigationSetting);
    }

    /** Configuration of a navigation pane used as the refine menu. */
    public static class RefineMenuNavigationPaneConfiguration {
    }

    /** Two-state cloud/device switch, used as a menu item's action view. */
    public static class CloudDeviceToggle extends LinearLayout {

        public enum State {
            CLOUD,
            DEVICE
        }

        public interface StateChangeListener {
            void onStateChange(State oldState, State newState);
        }

        private final List<StateChangeListener> listeners = new ArrayList<>();
        private final TextView cloudButton;
        private final TextView deviceButton;
        private State state = State.DEVICE;

        public CloudDeviceToggle(Context context) {
            this(context, null);
        }

        public CloudDeviceToggle(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            cloudButton = newButton(context, "Cloud");
            deviceButton = newButton(context, "Device");
            cloudButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTo(State.CLOUD);
                }
            });
            deviceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTo(State.DEVICE);
                }
            });
            addView(cloudButton);
            addView(deviceButton);
            setState(state);
        }

        public void addStateChangeListener(StateChangeListener listener) {
            listeners.add(listener);
        }

        /** Shows the state; listeners hear only of changes the user makes. */
        public void setState(State newState) {
            state = newState;
            markSelected(cloudButton, newState == State.CLOUD);
            markSelected(deviceButton, newState == State.DEVICE);
        }

        private void switchTo(State newState) {
            if (newState == state) {
                return;
            }
            State oldState = state;
            setState(newState);
            for (StateChangeListener listener : new ArrayList<>(listeners)) {
                listener.onStateChange(oldState, newState);
            }
        }
    }

    private static final int SELECTED_COLOR = 0x40808080;

    private final Menu actionsMenu;
    private final TextView navigationButton;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView refineButton;
    private final LinearLayout actionsRow;
    private NavigationSetting navigationSetting;
    private OnHeaderActionBarClickListener listener;
    private int maxVisibleActions = Integer.MAX_VALUE;

    public HeaderActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        navigationButton = newButton(context, "");
        navigationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNavigationClick(navigationSetting);
                }
            }
        });
        addView(navigationButton);
        setNavigationSetting(NavigationSetting.LEFT);

        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setSingleLine();
        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitleView.setSingleLine();
        subtitleView.setVisibility(GONE);
        titles.addView(titleView);
        titles.addView(subtitleView);
        addView(titles, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        refineButton = newButton(context, "");
        refineButton.setVisibility(GONE);
        addView(refineButton);

        actionsRow = new LinearLayout(context);
        actionsRow.setOrientation(HORIZONTAL);
        actionsRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(actionsRow);

        actionsMenu = new PopupMenu(context, this).getMenu();
        int menuResource = findResourceAttribute(attrs, "actionsMenu");
        if (menuResource != 0) {
            new MenuInflater(context).inflate(menuResource, actionsMenu);
        }
        showActions();
    }

    public Menu getActionsMenu() {
        return actionsMenu;
    }

    public void setOnHeaderActionBarClickListener(OnHeaderActionBarClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? GONE : VISIBLE);
    }

    public void setNavigationSetting(NavigationSetting navigationSetting) {
        this.navigationSetting = navigationSetting;
        navigationButton.setText(navigationSetting == NavigationSetting.UP ? "\u2190" : "\u2630");
        navigationButton.setContentDescription(navigationSetting == NavigationSetting.UP ? "Up" : "Menu");
    }

    public void setMaxVisibleActions(int maxVisibleActions) {
        this.maxVisibleActions = maxVisibleActions;
        showActions();
    }

    /** Shows a button with the label that drops down the navigation pane. */
    public void setSimpleRefineContent(String label, NavigationPane navigationPane) {
        refineButton.setText(label + " \u25be");
        refineButton.setVisibility(VISIBLE);
        final android.widget.PopupWindow popup = new android.widget.PopupWindow(navigationPane,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        navigationPane.setOnItemChosen(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        });
        refineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.showAsDropDown(refineButton);
            }
        });
    }

    private void showActions() {
        fillActions(actionsRow, actionsMenu, maxVisibleActions, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null) {
                    listener.onActionClick(item);
                }
                return true;
            }
        });
    }

    /**
     * Puts one button per visible menu item into the row (the item's action view if it has one,
     * else its icon or title, with the item's id), up to maxVisible; the rest go to an overflow
     * button.
     */
    static void fillActions(LinearLayout row, Menu menu, int maxVisible,
            final MenuItem.OnMenuItemClickListener onClick) {
        final Context context = row.getContext();
        row.removeAllViews();
        final List<MenuItem> overflow = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (row.getChildCount() >= maxVisible) {
                overflow.add(item);
                continue;
            }
            View button = item.getActionView();
            if (button == null) {
                if (item.getIcon() != null) {
                    ImageButton imageButton = new ImageButton(context, null, android.R.attr.actionButtonStyle);
                    imageButton.setImageDrawable(item.getIcon());
                    imageButton.setContentDescription(item.getTitle());
                    button = imageButton;
                } else {
                    button = newButton(context, item.getTitle());
                }
                button.setId(item.getItemId());
                button.setEnabled(item.isEnabled());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClick.onMenuItemClick(item);
                    }
                });
            } else if (button.getParent() != null) {
                ((ViewGroup) button.getParent()).removeView(button);
            }
            row.addView(button);
        }
        if (!overflow.isEmpty()) {
            final TextView more = newButton(context, "\u22ee");
            more.setContentDescription("More");
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.widget.PopupMenu popup = new android.widget.PopupMenu(context, more);
                    for (final MenuItem item : overflow) {
                        popup.getMenu().add(Menu.NONE, item.getItemId(), Menu.NONE, item.getTitle())
                                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem shown) {
                                        return onClick.onMenuItemClick(item);
                                    }
                                });
                    }
                    popup.show();
                }
            });
            row.addView(more);
        }
    }

    static TextView newButton(Context context, CharSequence text) {
        TextView button = new TextView(context, null, android.R.attr.actionButtonStyle);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        return button;
    }

    static void markSelected(TextView view, boolean selected) {
        view.setSelected(selected);
        view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        view.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
    }

    private static int findResourceAttribute(AttributeSet attrs, String name) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (name.equals(attrs.getAttributeName(i))) {
                    return attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        return 0;
    }
}
