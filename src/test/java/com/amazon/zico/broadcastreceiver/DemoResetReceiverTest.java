/*
 * Drives a demo reset from start to finish and checks that it empties what the user built up. A
 * PDF in the downloads folder gives the library one document, and the first-use panel is marked
 * dismissed while reader documents are still unsynced. After the reset broadcast sent in demo
 * mode, the upload service must be started with the cancel operation. A sync must then mark reader
 * documents synced, restore the dismissed flag to false and leave the library empty.
 */
package com.amazon.zico.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.amazon.kor.demo.lib.DemoManager;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.persistence.DatabaseImpl;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DemoResetReceiverTest {

    /** J21: a demo reset cancels uploads, clears the library and settings, and syncs again. */
    @Test
    public void demoResetClearsTheLibraryAndSyncsAgain() throws IOException {
        // Saved before the host starts, so the count of 1 checked below comes from this file.
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "report.pdf");
        Application app = Host.start(false);
        Host.settle(5000);
        SettingsManager settings = LegacyZicoApplication.getInstance().getSettings();
        // Set to true so that the false read after the reset shows the settings were cleared.
        settings.setFtueDismissed(true);
        assertEquals(1, DatabaseImpl.getInstance().getAllDocuments().size());
        assertFalse(settings.isPDocSynced());

        DemoManager.setDemo(true);
        app.sendBroadcast(new Intent("com.amazon.kor.demo.action.RESET"));
        Host.idle();
        // The first service started after the broadcast must be the upload cancel, so cancelling
        // comes before the library is cleared.
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals("com.amazon.zico.service.UploadService", cancel.getComponent().getClassName());
        assertEquals("cancel_active_uploads", cancel.getStringExtra("operation"));

        // The sync that follows the reset marks the reader's documents synced again.
        assertTrue(Host.waitFor(settings::isPDocSynced, 15000));
        // Read only after the wait for the sync, so the settings and rows are checked once the
        // reset has finished.
        assertFalse(settings.isFtueDismissed());
        assertTrue(DatabaseImpl.getInstance().getAllDocuments().isEmpty());
        // Demo mode is set back to off so it does not carry into later tests in the same process.
        DemoManager.setDemo(false);
    }
}
