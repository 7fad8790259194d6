/*
 * A Robolectric test that sends one document through the CMS client path in both directions. It
 * stores a cloud file in the database, then publishes, favorites and carousels it through the
 * app's CMS adapter, and waits until the launcher's library, favorites and carousel queries all
 * show its key. It then reads the title back through the CMS content provider and sends launcher
 * verbs, checking that the carousel entry is removed and that the settings activity is started.
 */
package com.amazon.zico.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.cms.CmsConsumer;
import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.kindle.cms.api.consumer.CMSContentProvider;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Launcher;
import com.amazon.zico.host.Library;
import com.amazon.zico.persistence.DatabaseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The CMS client library between the app and the launcher's content service, both ways. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CmsLibraryPathTest {

    @Test
    public void publishedDocumentReadsBackAndLauncherVerbsReachTheApp() throws Exception {
        Context app = Host.start(true);
        Host.offline();
        Host.settle(3000);
        CloudDriveFile file = Library.cloudFile("plan1", "plan.pdf");
        DatabaseImpl.getInstance().addCloudDriveObject(file);
        LegacyCmsAdapter adapter = LegacyZicoApplication.from(app).createCmsAdapter();

        // The document is read back from the database, so the cloud object must be added first or
        // there would be nothing to publish.
        adapter.updateItemInCms(DatabaseImpl.getInstance().getDocument("plan1"));
        adapter.addToFavorites(file, true);
        adapter.addToCarousel("plan1", true);
        // The three operations run in parallel on background threads, each as long as it takes.
        assertTrue(Host.waitFor(() -> Launcher.query("all", "title").containsKey("CLDDRV/plan1")
                && Launcher.query("favorites", "key").containsKey("CLDDRV/plan1")
                && Launcher.query("carousel", "title").containsKey("CLDDRV/plan1"), 15000));

        try (Cursor docs = new CMSContentProvider(app).queryLibrary(CMSContentProvider.DOC_ITEM_TYPE,
                new String[] { "title" }, "key = ?", new String[] { "CLDDRV/plan1" }, null, 0, 10)) {
            assertTrue(docs.moveToFirst());
            // The expected title is the file name "plan.pdf" without its extension.
            assertEquals("plan", docs.getString(0));
        }
        assertTrue(CmsConsumer.isInFavorites(file));
        // The settings action is listed under "all" beside the documents, keyed by package rather
        // than the CLDDRV prefix.
        assertEquals("Settings", Launcher.query("all", "title").get("com.amazon.zico/SETTINGS"));

        // Confirming the carousel entry just before the verb ties the empty carousel afterwards to
        // that verb.
        assertTrue(Launcher.query("carousel", "title").containsKey("CLDDRV/plan1"));

        // A verb on a document reaches CmsCallback, a side-panel verb CmsMenuAdapter.
        assertEquals(0, Launcher.execute(Launcher.DOCS, Launcher.DOCS_LIBRARY, "CLDDRV/plan1", "notify:carousel_remove"));
        assertTrue(Launcher.query("carousel", "title").isEmpty());
        assertEquals(0, Launcher.execute(Launcher.ACTIONS, Launcher.ACTIONS_LIBRARY, "com.amazon.zico/SETTINGS", "open"));
        // The "open" verb on the settings key must start an activity carrying the ShowSettings
        // action.
        Intent started = Host.nextStartedActivity();
        assertEquals("com.amazon.zico.action.ShowSettings", started.getAction());
    }
}
