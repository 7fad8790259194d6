/*
 * Runs the launcher's open and delete verbs on two synced cloud documents, of which only notes is
 * downloaded. Opening the downloaded one starts a view intent on its file with a text/plain type.
 * Opening the other requests a download and puts it on the carousel. Deleting notes removes the
 * device file, moves its row back to CLOUD and changes the launcher's location column.
 */
package com.amazon.zico.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.amazon.zico.host.Host;
import com.amazon.zico.host.Launcher;
import com.amazon.zico.host.Library;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.persistence.DatabaseImpl;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** J17: the launcher's verbs on the app's documents. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LauncherVerbsTest {

    @Test
    public void openOpensOrDownloadsAndDeleteRemovesTheDevicesCopy() throws Exception {
        Host.start(true);
        Host.offline();
        Library.sync(Library.cloudFile("notes1", "notes.txt"), Library.cloudFile("report1", "report.pdf"));
        File notes = Library.download("notes1", "notes.txt");

        assertEquals(0, Launcher.execute(Launcher.DOCS, Launcher.DOCS_LIBRARY, "CLDDRV/notes1", "open"));
        Intent view = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(notes), view.getData());
        assertEquals("text/plain", view.getType());

        assertEquals(0, Launcher.execute(Launcher.DOCS, Launcher.DOCS_LIBRARY, "CLDDRV/report1", "open"));
        // The report has no device copy, so open asks for a download instead of starting a viewer.
        assertTrue(Host.downloadRequests().contains("report1"));
        assertTrue(Launcher.query("carousel", "key").containsKey("CLDDRV/report1"));

        assertEquals(0, Launcher.execute(Launcher.DOCS, Launcher.DOCS_LIBRARY, "CLDDRV/notes1", "delete"));
        // The file is removed asynchronously, so the test polls for it and then settles so the row
        // and the launcher entry catch up.
        assertTrue(Host.waitFor(() -> !notes.exists(), 5000));
        Host.settle(2000);
        assertEquals(DocumentLocation.CLOUD, DatabaseImpl.getInstance().getDocument("notes1").location);
        // The launcher's location column reads "3" once only the cloud copy remains.
        assertEquals("3", Launcher.query("docs", "location").get("CLDDRV/notes1"));
    }
}
