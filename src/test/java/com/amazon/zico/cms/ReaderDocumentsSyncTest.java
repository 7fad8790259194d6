/*
 * Checks that documents the reader app publishes appear in the library's Device view. Four
 * documents are published before the library opens, and the one flagged as a welcome letter is
 * left out. Rows take their source, location and ASIN from the published entries. Removing one
 * entry drops it from the list, and deleting a side-loaded document sends the reader app a bulk
 * delete for its id.
 */
package com.amazon.zico.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.amazon.kindle.cms.api.DocItem;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.host.ReaderAppDocuments;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.LibraryScreen;
import com.amazon.zico.host.Ui;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.Source;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;

import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** J13, CMS part: the reader app's personal and side-loaded documents enter the library. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReaderDocumentsSyncTest {
    /**
     * An empty flag set for ordinary documents; only the welcome letter gets a flag.
     */
    private static final EnumSet<DocItem.GlobalFlag> NONE = EnumSet.noneOf(DocItem.GlobalFlag.class);

    @Test
    public void libraryListsTheReadersDocumentsAndDropsARemovedOne() throws Exception {
        Context app = Host.start(true);
        Host.offline();
        // Publishing before the library launches means the first load already sees these entries.
        ReaderAppDocuments.publish(app, "AMZNID0/B00PLAN/4/", "Trip plan", ItemLocation.LOCAL, NONE);
        ReaderAppDocuments.publish(app, "AMZNID0/memo", "Memo", ItemLocation.LOCAL_ONLY, NONE);
        ReaderAppDocuments.publish(app, "SDLDID0>/sdcard/Documents/thesis.pdf", "Thesis", ItemLocation.LOCAL_ONLY, NONE);
        ReaderAppDocuments.publish(app, "AMZNID0/welcome", "Welcome", ItemLocation.LOCAL_ONLY,
                EnumSet.of(DocItem.GlobalFlag.WelcomeLetter));
        ActivityController<Activity> library = Host.launch();
        Activity activity = library.get();
        Host.settle(5000);
        LibraryScreen.show(library, "Device");

        View list = activity.findViewById(android.R.id.list);
        List<String> shown = Ui.texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Trip plan", "Memo", "Thesis")));
        // The WelcomeLetter flag keeps a document out of the list even though it is stored on the
        // device.
        assertFalse(shown.contains("Welcome"));
        DocumentsRow plan = DatabaseImpl.getInstance().getDocument("AMZNID0/B00PLAN/4/");
        assertEquals(Source.READER_PDOC, plan.source);
        // Published as LOCAL, the plan becomes CLOUD_DEVICE, while the LOCAL_ONLY entries are
        // device-only.
        assertEquals(DocumentLocation.CLOUD_DEVICE, plan.location);
        // The ASIN is the id's middle part: "AMZNID0/B00PLAN/4/" gives "B00PLAN".
        assertEquals("B00PLAN", plan.asin);
        assertEquals(Source.SIDELOAD, DatabaseImpl.getInstance().getDocument("SDLDID0>/sdcard/Documents/thesis.pdf").source);

        ReaderAppDocuments.remove(app, "AMZNID0/memo");
        // Removal reaches the list asynchronously, so the test polls for up to 15000 ms; the other
        // side-loaded entry must stay.
        assertTrue(Host.waitFor(() -> !Ui.texts(list).contains("Memo"), 15000));
        assertTrue(Ui.texts(list).contains("Thesis"));

        // Deleting a side-loaded document from the device asks the reader app to delete it.
        LibraryScreen.act(activity, "Thesis", "Delete");
        Ui.tap(ShadowDialog.getLatestDialog(), "Delete");
        Host.settle(3000);
        // The last intent in the list of services started in other programs is the delete request.
        Intent delete = Host.otherProgramsServices.get(Host.otherProgramsServices.size() - 1);
        assertEquals("com.amazon.kindle.action.DELETE_BULK", delete.getAction());
        // The bookIds extra holds only the side-loaded document's id, unchanged.
        assertEquals(List.of("SDLDID0>/sdcard/Documents/thesis.pdf"), delete.getStringArrayListExtra("bookIds"));
    }
}
