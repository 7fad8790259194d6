/*
 * Drives the library screen the way a user would, on top of Host, Ui and CloudSample.
 * openOnCloudSample is the usual entry point: it fills the drive before start so the first sync
 * sees the sample, launches the app and waits until the rows equal CloudSample.BY_RECENT. The
 * other helpers read rows, or tap through Ui and then settle, so the list has finished reloading
 * before the test checks it.
 */
package com.amazon.zico.host;

import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

/** What the user sees of the library screen and does on it, for the tests. */
public final class LibraryScreen {
    private LibraryScreen() {
    }

    /**
     * Puts the cloud sample on the drive, starts the device signed in and opens the library, once
     * its first sync has listed the sample's documents on the cloud list (by recent).
     */
    public static ActivityController<Activity> openOnCloudSample() {
        CloudSample.fill(Host.cloudDrive);
        Host.start(true);
        ActivityController<Activity> library = Host.launch();
        // Waits up to 15 seconds; on a mismatch it fails with the rows last shown, which tells an
        // empty list apart from a wrong order.
        if (!Host.waitFor(() -> rows(library.get()).equals(asList(CloudSample.BY_RECENT)), 15000)) {
            throw new AssertionError("The cloud list shows " + rows(library.get()));
        }
        return library;
    }

    /** The titles of the list's rows, top to bottom. */
    public static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        // A hidden list gives no rows. Only children that are laid out right now count, so rows
        // scrolled out of view are not listed, and each row's title is its first text.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            titles.add(Ui.texts(list.getChildAt(i)).get(0));
        }
        return titles;
    }

    /**
     * Taps the header's Cloud or Device toggle and hands the library the intent it started for
     * itself (DocumentsActivity is singleTop), as the system does; the list loads.
     */
    public static void show(ActivityController<? extends Activity> library, String location) {
        Ui.tap(library.get(), location);
        // The tap only records the started intent; delivering it is what makes the activity switch
        // lists.
        Ui.deliver(library, Host.nextStartedActivity());
    }

    /** Chooses a sort in the header's refine menu, a drop-down. */
    public static void sort(Activity activity, String sort) {
        Ui.tap(activity, "Sort \u25be");
        // The drop-down's own content view is searched rather than the activity, because the popup
        // is a separate window.
        Ui.tap(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), sort);
        Host.settle(3000);
    }

    /** Long-presses the document's row and taps the action in the bulk-select bar. */
    public static void act(Activity activity, String document, String action) {
        Ui.longPressRow(activity, document);
        // The one-second settle lets the bulk-select bar appear before its action is tapped.
        Host.settle(1000);
        Ui.tap(activity, action);
        Host.settle(3000);
    }
}
