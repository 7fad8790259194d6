/*
 * Drives the library screen through bulk selection on the device location: two downloaded
 * documents are saved, an e-mail app is registered, and a long press plus a tap select both. The
 * test then checks that the e-mail intent carries both files. It prints and favorites one document
 * through its row actions, and deletes it through the selection bar's confirmation dialog. Each
 * step reads the screen's texts or the next started intent after Host.settle lets queued work
 * finish, so the steps must run in this order.
 */
package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import com.amazon.device.print.PrintContext;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.LibraryScreen;
import com.amazon.zico.host.Ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The fixed 1024 by 600 dp landscape screen and native graphics mode give the layout a stable size
 * and real drawing for the screenshot taken below.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class BulkActionsTest {

    /** J7: a long press starts bulk select; e-mail, print, favorite and delete act on the selection. */
    @Test
    public void bulkSelectActsOnTheSelectedDocuments() throws Exception {
        Host.start(true);
        // The report file is kept so the print path and the final deletion can be checked against
        // it.
        File report = Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "report.pdf");
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "notes.txt");
        ActivityController<Activity> library = Host.launch();
        Activity activity = library.get();
        // Registered before the E-mail action is tapped, so the send intent has a matching
        // activity to target.
        installEmailApp(activity);
        Host.settle(5000);
        LibraryScreen.show(library, "Device");

        // The long press starts bulk select with report selected, and the plain tap then adds
        // notes, giving two selected.
        Ui.longPressRow(activity, "report");
        Ui.tapRow(activity, "notes");
        Host.settle(1000);
        List<String> bar = Ui.texts(activity);
        assertTrue(bar.toString(), bar.containsAll(Arrays.asList("2 selected", "E-mail", "Delete")));
        // With two documents selected the bar offers no Print, so printing is run below as a
        // single row's action.
        assertFalse(bar.toString(), bar.contains("Print"));
        Ui.screenshot(activity, "bulk-select.png");

        Ui.tap(activity, "E-mail");
        Host.settle(1000);
        Intent email = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("com.android.email", email.getPackage());
        List<String> names = new ArrayList<>();
        // Each stream Uri is resolved through the content resolver to its display name, so the
        // check compares file names rather than Uri forms.
        for (Uri uri : email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            try (Cursor cursor = activity.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
                cursor.moveToFirst();
                names.add(cursor.getString(0));
            }
        }
        // Compared as sets because the order of the attached streams is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("report.pdf", "notes.txt")), new HashSet<>(names));

        LibraryScreen.act(activity, "report", "Print");
        Intent print = Host.nextStartedActivity();
        assertEquals(PrintContext.ACTION_PRINT_FILES, print.getAction());
        assertEquals(report.getAbsolutePath(), print.getStringArrayExtra(PrintContext.EXTRA_PAGE_PATHS)[0]);

        // After favoriting, a new long press selects only report, and the bar then leaves out Add
        // to Favorites for a document already in favorites; Delete below acts on this same
        // selection.
        LibraryScreen.act(activity, "report", "Add to Favorites");
        Ui.longPressRow(activity, "report");
        Host.settle(1000);
        assertFalse(Ui.texts(activity).contains("Add to Favorites"));

        Ui.tap(activity, "Delete");
        Host.settle(1000);
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("Delete from this Device", Ui.texts(delete).get(0));
        Ui.tap(delete, "Delete");
        Host.settle(3000);
        // Report is gone from disk and from the list while notes stays, which proves only the
        // selection was deleted.
        assertFalse(report.exists());
        assertFalse(Ui.texts(activity).contains("report"));
        assertTrue(Ui.texts(activity).contains("notes"));
    }

    /** The device's e-mail app, which the app sends documents to. */
    private static void installEmailApp(Activity activity) throws Exception {
        // Registers a compose activity for the e-mail package with the shadow package manager.
        ComponentName email = new ComponentName("com.android.email", "com.android.email.Compose");
        ShadowPackageManager packages = Shadows.shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(email);
        // The filter takes both single and multiple sends with any data type, so the bulk send of
        // a PDF and a text file still resolves to it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("*/*");
        packages.addIntentFilterForActivity(email, filter);
    }
}
