/*
 * Sends launcher verbs through both app callbacks and checks each return code and any activity
 * started. On documents, an unknown key fails, an unregistered source fails the call with -1,
 * verbs match in any case, a download of a document in error shows the error screen, explore
 * starts nothing, and archive removes the device copy. On the side panel, open starts the item's
 * screen, a group returns failure, and another verb starts nothing.
 */
package com.amazon.zico.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.zico.activity.ErrorDialogActivity;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Launcher;
import com.amazon.zico.host.Library;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.persistence.DatabaseImpl;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** How the app's two CMS callbacks dispatch the launcher's verbs (Callback.Result 0 success, 1 failure). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VerbDispatchTest {

    @Test
    public void verbsGoWhereTheirSourceKeyAndVerbSay() throws Exception {
        Host.start(true);
        Host.offline();
        Library.sync(Library.cloudFile("notes1", "notes.txt"), Library.cloudFile("bad1", "bad.pdf"));
        File notes = Library.download("notes1", "notes.txt");
        // The error is set on bad1, so the download verb below leads to the error screen instead
        // of a download.
        DatabaseImpl.getInstance().setDocumentsError("bad1", DocumentsError.DownloadingErrorFailed);

        // Documents: an unknown item fails, a source nobody registered fails the call itself.
        assertEquals(1, Launcher.execute(Launcher.DOCS, Launcher.DOCS_LIBRARY, "CLDDRV/gone", "open"));
        // Failure of the call itself is -1, unlike the 1 returned for an unknown item.
        assertEquals(-1, Launcher.execute("com.example.other", Launcher.DOCS_LIBRARY, "CLDDRV/notes1", "open"));
        // Verbs match in any case; a download of a document in error shows its error instead.
        assertEquals(0, Launcher.execute(Launcher.DOCS, Launcher.DOCS_LIBRARY, "CLDDRV/bad1", "DOWNLOAD"));
        Intent error = Host.nextStartedActivity();
        assertEquals(ErrorDialogActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("bad1", error.getStringExtra("objectId"));
        // Explore succeeds with 0 but starts no activity.
        assertEquals(0, Launcher.execute(Launcher.DOCS, Launcher.DOCS_LIBRARY, "CLDDRV/notes1", "explore"));
        assertNull(Host.nextStartedActivity());
        // Archive removes the downloaded file; the file is deleted asynchronously, so the test
        // polls for it.
        assertEquals(0, Launcher.execute(Launcher.DOCS, Launcher.DOCS_LIBRARY, "CLDDRV/notes1", "archive"));
        assertTrue(Host.waitFor(() -> !notes.exists(), 5000));

        // Side panel: "open" on an item starts its screen; groups and other verbs start none.
        assertEquals(0, Launcher.execute(Launcher.ACTIONS, Launcher.ACTIONS_LIBRARY, "com.amazon.zico/MY_S2K_DOCS", "open"));
        Intent library = Host.nextStartedActivity();
        assertEquals("com.amazon.zico.action.ShowDocumentsList", library.getAction());
        // The extra is the key's suffix in lower case: MY_S2K_DOCS gives "my_s2k_docs".
        assertEquals("my_s2k_docs", library.getStringExtra("sourceGroup"));
        assertEquals(0, Launcher.execute(Launcher.ACTIONS, Launcher.ACTIONS_LIBRARY, "com.amazon.zico/ADD_DOCS_TO_LIBRARY", "open"));
        assertEquals("com.amazon.zico.action.FtueShowAgain", Host.nextStartedActivity().getAction());
        assertEquals(0, Launcher.execute(Launcher.ACTIONS, Launcher.ACTIONS_LIBRARY, "com.amazon.zico/HELP", "open"));
        assertEquals("AmazonDocs", Host.nextStartedActivity().getStringExtra("ApplicationHelpContext"));
        // LIBRARY returns 1 for open, unlike the item entries above.
        assertEquals(1, Launcher.execute(Launcher.ACTIONS, Launcher.ACTIONS_LIBRARY, "com.amazon.zico/LIBRARY", "open"));
        // A verb other than open on an item succeeds with 0 but starts nothing.
        assertEquals(0, Launcher.execute(Launcher.ACTIONS, Launcher.ACTIONS_LIBRARY, "com.amazon.zico/SETTINGS", "download"));
        assertNull(Host.nextStartedActivity());
    }
}
