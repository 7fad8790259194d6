package com.amazon.zico.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

/** What the user sees of the library screen and does on it, for the tests. */
public final class LibraryScreen {
    private LibraryScreen() {
    }

    /** The titles of the list's rows, top to bottom. */
    public static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            titles.add(texts(list.getChildAt(i), new ArrayList<>()).get(0));
        }
        return titles;
    }

    /** Taps the shown view with this text, on the screen or in the open drop-down. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        PopupWindow dropDown = shadowOf(activity.getApplication()).getLatestPopupWindow();
        if (view == null && dropDown != null && dropDown.isShowing()) {
            view = find(dropDown.getContentView(), text);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        }
        view.performClick();
        Host.settle(3000);
    }

    /** Chooses a sort in the header's refine menu. */
    public static void sort(Activity activity, String sort) {
        tap(activity, "Sort \u25be");
        tap(activity, sort);
    }

    /** Taps the list row with this title. */
    public static void tapRow(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        int index = rows(activity).indexOf(title);
        if (index < 0) {
            throw new AssertionError("no row " + title + " in " + rows(activity));
        }
        int position = list.getFirstVisiblePosition() + index;
        list.performItemClick(list.getChildAt(index), position, list.getItemIdAtPosition(position));
        Host.settle(3000);
    }

    /**
     * Hands the library the intent it started for itself (DocumentsActivity is singleTop), as the
     * system does: paused, the new intent, resumed.
     */
    public static void takeNewIntent(ActivityController<? extends Activity> controller) {
        controller.pause().newIntent(Host.nextStartedActivity()).resume();
        Host.settle(3000);
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
