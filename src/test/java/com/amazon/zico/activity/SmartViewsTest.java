/*
 * Switches on Smart Views from a debug build's settings and checks the grouped library on both
 * locations under the app's default strict-mode policy. The cloud sample and one device file are
 * seeded, and the debuggable flag is set so settings offers the switch. The policies in force are
 * saved and restored around the launch so they do not outlast the test. The cloud list must show
 * one group header and three documents; tapping Budget downloads it, so the device list then holds
 * notes and Budget.
 */
package com.amazon.zico.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StrictMode;

import com.amazon.zico.host.CloudSample;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.LibraryScreen;
import com.amazon.zico.host.Ui;
import com.amazon.zico.util.StrictModeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SmartViewsTest {

    /**
     * J27: a debug build's settings offer Smart Views; switched on, the library opens with its
     * documents in their source groups on both locations, a tap downloads a cloud document, a tap
     * opens a device document and a long press starts bulk select, all under the main-thread
     * policy that a debug build sets.
     */
    @Test
    public void smartViewsGroupTheLibraryOnBothLocations() throws Exception {
        CloudSample.fill(Host.cloudDrive);
        Host.start(true);
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "notes.txt");
        // Installed as the debug profile builds it.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // The Smart Views row is tapped on a settings screen started by its action, which switches
        // the views on.
        Ui.tapRow(Host.startActivity(new Intent("com.amazon.zico.action.ShowSettings")).get(), "Smart Views");

        // The current policies are kept so the finally block can restore them.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
        StrictModeUtil.setDefaultPolicy();
        try {
            ActivityController<Activity> library = Host.launch();
            Activity activity = library.get();
            // Waiting for four rows, a group header and three documents, lets the list finish
            // loading; the next assert catches a timeout.
            Host.waitFor(() -> LibraryScreen.rows(activity).size() == 4, 15000);
            assertEquals(asList("Others", "Budget", "Atlas", "Minutes"), LibraryScreen.rows(activity));
            Ui.tapRow(activity, "Budget");
            assertTrue(Host.waitFor(() -> Ui.rowTexts(activity, "Budget").contains("On device"), 10000));

            LibraryScreen.show(library, "Device");
            assertEquals(asList("Others", "notes", "Budget"), LibraryScreen.rows(activity));
            Ui.tapRow(activity, "notes");
            // A one-item array lets the lambda store the intent it polled, since a lambda can only
            // capture effectively final locals.
            Intent[] open = new Intent[1];
            assertTrue(Host.waitFor(() -> (open[0] = Host.nextStartedActivity()) != null, 5000));
            assertEquals(Intent.ACTION_VIEW, open[0].getAction());
            Ui.longPressRow(activity, "notes");
            assertTrue(Ui.texts(activity).contains("1 selected"));
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
            StrictMode.setVmPolicy(vmPolicy);
        }
    }
}
