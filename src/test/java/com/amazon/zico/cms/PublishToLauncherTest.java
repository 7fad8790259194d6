/*
 * Walks what the user does in the library screen and checks that each step reaches the launcher.
 * Two synced documents get large and small thumbnail files, and opening the downloaded one puts it
 * on the carousel. Favoriting it adds it to the favorites list. Creating the collection "Work"
 * through two dialogs publishes the collection, and reopening the dialog shows the document
 * checked in it. Deleting the document from the Device view empties the carousel.
 */
package com.amazon.zico.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.amazon.zico.R;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Launcher;
import com.amazon.zico.host.Library;
import com.amazon.zico.host.LibraryScreen;
import com.amazon.zico.host.Ui;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** J16: the app's documents, carousel, favorites and collections in the launcher's library. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PublishToLauncherTest {

    @Test
    public void documentsAndWhatTheUserDoesWithThemReachTheLauncher() throws Exception {
        Host.start(true);
        Host.offline();
        ActivityController<Activity> library = Host.launch();
        Activity activity = library.get();
        Host.settle(3000);

        Library.sync(Library.cloudFile("report1", "report.pdf"), Library.cloudFile("notes1", "notes.txt"));
        Map<String, String> icons = Launcher.query("docs", "large_thumbnail");
        // One thumbnail entry for each synced document, keyed by its launcher key.
        assertEquals(2, icons.size());
        // The thumbnail path must point to a real file, not just be set.
        assertTrue(new File(icons.get("CLDDRV/report1")).isFile());
        assertTrue(new File(Launcher.query("docs", "small_thumbnail").get("CLDDRV/notes1")).isFile());

        // Opening a downloaded document puts it on the carousel.
        Library.download("notes1", "notes.txt");
        Ui.tapRow(activity, "notes");
        Host.settle(3000);
        Launcher.pass(2);
        assertTrue(Launcher.query("carousel", "key").containsKey("CLDDRV/notes1"));

        LibraryScreen.act(activity, "notes", activity.getString(R.string.btn_label_favorite));
        assertTrue(Launcher.query("favorites", "key").containsKey("CLDDRV/notes1"));

        // A new collection with the document in it; the dialog reads it back from the launcher.
        LibraryScreen.act(activity, "notes", activity.getString(R.string.collections_add_to_collection_menu_item));
        // The add-to-collection menu opens a list dialog; its new-collection item opens the name
        // dialog read as the latest dialog.
        Ui.tap(ShadowDialog.getLatestDialog(), activity.getString(R.string.collections_add_to_new_collection_menu));
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.collection_name)).setText("Work");
        Ui.tap(create, activity.getString(R.string.collections_add_button));
        Host.settle(3000);
        // The new collection appears among the launcher's entries under its title.
        assertTrue(Launcher.query("all", "title").containsValue("Work"));
        LibraryScreen.act(activity, "notes", activity.getString(R.string.collections_add_to_collection_menu_item));
        Dialog collections = ShadowDialog.getLatestDialog();
        // Row 0 is checked because "Work" is the only collection and the document was added to it.
        assertTrue(((ListView) collections.findViewById(R.id.collection_list)).isItemChecked(0));
        collections.findViewById(R.id.cancel_button).performClick();

        // Deleting it from the device takes it off the carousel.
        LibraryScreen.show(library, "Device");
        // The Device view is shown first so the delete acts on the device copy.
        LibraryScreen.act(activity, "notes", activity.getString(R.string.btn_label_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(3000);
        // The carousel held only notes, so it is empty once notes is deleted.
        assertTrue(Launcher.query("carousel", "key").isEmpty());
    }
}
