/*
 * Checks what an account-removed broadcast takes away. Setup builds each kind of user data: a
 * side-loaded PDF, a cloud file stored as a row, a queued device download, a file under external
 * files, the dismissed first-use flag and the launcher's thumbnails. After the account is removed
 * and the broadcast is sent, the first started service that names a component must be the upload
 * service cancelling uploads. Once the settings read as reset, the rows, the file, the thumbnail
 * directory and the device download queue must all be gone.
 */
package com.amazon.zico.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Library;
import com.amazon.zico.host.Ui;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.persistence.DatabaseImpl;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MAPRegistrationReceiverTest {

    /**
     * J21: when the account is removed, uploads are cancelled, downloads stopped and the user's
     * data goes: rows, downloaded files, the launcher's thumbnails and the user's settings.
     */
    @Test
    public void accountRemovedStopsDownloadsAndClearsTheUsersData() throws Exception {
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "report.pdf");
        // The file goes at the drive's root, and the id returned here is what Library.node looks
        // up below.
        String cloudId = Host.cloudDrive.addFile("plan.pdf", Host.cloudDrive.rootId(), new byte[] {1}, null);
        Application app = Host.start(true);
        Host.settle(5000);
        // A download of a cloud document waits for the network.
        CloudDriveObjectInfo plan = Library.node(cloudId);
        DatabaseImpl.getInstance().addCloudDriveObject(CloudDriveObjectBuilder.createObject(plan));
        // The host goes offline before startDownload, so the request stays in the device queue;
        // the empty query at the end then shows that the removal cleared it.
        Host.offline();
        LegacyZicoApplication.getDownloadManager().startDownload(plan.getObjectId(), true);
        IAmazonDownloadManager deviceDownloads = (IAmazonDownloadManager) app.getSystemService("amazon_download");
        assertTrue(Host.waitFor(() -> deviceDownloads.createQuery().runQuery().moveToFirst(), 5000));
        // (its state went to the launcher's library meanwhile)
        Host.settle(2000);
        // Only the existence of this empty file matters; it is checked again after the removal.
        File downloaded = new File(app.getExternalFilesDir(null), "some-object/kept.pdf");
        downloaded.getParentFile().mkdirs();
        new FileOutputStream(downloaded).close();
        LegacyZicoApplication.getInstance().getSettings().setFtueDismissed(true);
        // Two rows: the side-loaded report and the cloud plan.
        assertEquals(2, DatabaseImpl.getInstance().getAllDocuments().size());
        File thumbnails = LegacyCmsAdapter.getThumbnailDirectory(app);
        // The directory must have entries now, so that its absence later shows it was deleted and
        // not merely never made.
        assertTrue(thumbnails.list().length > 0);

        // The account is removed from the account manager before the broadcast, so the receiver
        // finds it gone.
        MAPAccountManager.removeAccount(Host.ACCOUNT);
        app.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.removed"));
        Host.idle();
        Intent cancel = shadowOf(app).getNextStartedService();
        // Started-service intents that carry no component are passed over until the first
        // addressed one.
        while (cancel.getComponent() == null) {
            // the launcher's content service, bound for the download's updates
            cancel = shadowOf(app).getNextStartedService();
        }
        assertEquals("com.amazon.zico.service.UploadService", cancel.getComponent().getClassName());
        assertEquals("cancel_active_uploads", cancel.getStringExtra("operation"));

        // The reset ends with the user's settings.
        assertTrue(Host.waitFor(() -> !LegacyZicoApplication.getInstance().getSettings().isFtueDismissed(), 5000));
        // The settings are waited on first, so these checks run once with no further waiting.
        assertTrue(DatabaseImpl.getInstance().getAllDocuments().isEmpty());
        assertFalse(downloaded.exists());
        assertFalse(thumbnails.exists());
        // This is the same query that found the queued download above, now expected to be empty.
        assertFalse(deviceDownloads.createQuery().runQuery().moveToFirst());
    }
}
