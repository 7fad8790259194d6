/*
 * Walks the add-to-collection flow on the Device list with two saved downloads. It creates the
 * collection Work from report while checking the name rules against the Add button, then fails to
 * create a duplicate from notes, then checks notes into Work and reopens both documents to see
 * Work checked.
 */
package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.amazon.zico.host.Host;
import com.amazon.zico.host.LibraryScreen;
import com.amazon.zico.host.Ui;
import com.amazon.zico.legacy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class AddToCollectionTest {

    private Activity activity;

    /**
     * J7 add to collection: a new collection is created with the document, another document is
     * checked into it. The name rule: leading spaces are dropped, 1 to 63 characters, not taken.
     */
    @Test
    public void documentsGoIntoNewAndExistingCollections() throws Exception {
        Host.start(true);
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "report.pdf");
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "notes.txt");
        ActivityController<Activity> library = Host.launch();
        activity = library.get();
        Host.settle(5000);
        LibraryScreen.show(library, "Device");

        Ui.tap(openCollections("report"), "Create a New Collection");
        Dialog create = ShadowDialog.getLatestDialog();
        EditText name = (EditText) create.findViewById(R.id.collection_name);
        View add = create.findViewById(R.id.add_button);
        // Add starts disabled, with no name typed.
        assertFalse(add.isEnabled());
        name.setText("   ");
        // Leading spaces are dropped as typed, so three spaces leave the field empty.
        assertEquals("", name.getText().toString());
        assertFalse(add.isEnabled());
        // new char[64] filled with 'x' makes 64 characters, one over the limit of 63.
        name.setText(new String(new char[64]).replace('\0', 'x'));
        assertFalse(add.isEnabled());
        name.setText("Work");
        // A free name of 4 characters enables Add.
        assertTrue(add.isEnabled());
        Ui.tap(create, "Add");
        Host.settle(2000);

        Dialog collections = openCollections("notes");
        // Work was made from report, so notes is not in it yet.
        assertFalse(((CheckedTextView) Ui.find(collections.getWindow().getDecorView(), "Work")).isChecked());
        Ui.screenshot(collections, "collection-dialog.png");
        Ui.tap(collections, "Create a New Collection");
        create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.collection_name)).setText("Work");
        Ui.tap(create, "Add");
        // A taken name shows the error, disables Add and leaves the dialog open, so Cancel is
        // needed to close it.
        assertTrue(Ui.texts(create).contains("A collection with this name already exists."));
        assertFalse(create.findViewById(R.id.add_button).isEnabled());
        Ui.tap(create, "Cancel");
        Host.settle(1000);

        collections = openCollections("notes");
        // Tapping the row checks Work for notes, and Done applies it.
        Ui.tapRow(collections.getWindow().getDecorView(), "Work");
        Ui.tap(collections, "Done");
        Host.settle(2000);
        // Both documents are now checked in Work: report from the creation, notes from the tapped
        // row.
        for (String document : new String[] { "notes", "report" }) {
            collections = openCollections(document);
            assertTrue(document, ((CheckedTextView) Ui.find(collections.getWindow().getDecorView(), "Work")).isChecked());
            Ui.tap(collections, "Cancel");
        }
    }

    /** Long-presses the document and asks for its collections dialog. */
    private Dialog openCollections(String document) {
        // getLatestDialog gives the most recently shown dialog, here the collections dialog just
        // opened.
        LibraryScreen.act(activity, document, "Add to Collection");
        return ShadowDialog.getLatestDialog();
    }
}
