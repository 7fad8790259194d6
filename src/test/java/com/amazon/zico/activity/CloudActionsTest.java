/*
 * Exercises the cloud location's row actions against the test's cloud drive: two cloud files and
 * one device file are seeded, then a download, a cancelled download, a cloud delete and an upload
 * are run in turn on the same library screen. Network state is switched through Host so that the
 * cancelled download is queued while offline. Each outcome is read back from the library's rows or
 * from the cloud node's status, polled with Host.waitFor where the work is asynchronous.
 */
package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.amazon.zico.host.Host;
import com.amazon.zico.host.Library;
import com.amazon.zico.host.LibraryScreen;
import com.amazon.zico.host.Ui;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.UploadState;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudActionsTest {

    /**
     * J7 on the cloud drive: download a cloud document, cancel a download the device holds back
     * while it has no network, delete from the cloud, and upload a device document.
     */
    @Test
    public void cloudDocumentsDownloadCancelDeleteAndUpload() throws Exception {
        // The cloud files are added before Host.start, so they exist when the library first lists
        // the cloud.
        String root = Host.cloudDrive.rootId();
        Host.cloudDrive.addFile("Atlas.pdf", root, "atlas".getBytes(StandardCharsets.UTF_8), null);
        // The returned node id is kept to read Minutes' status in the cloud after the delete.
        String minutes = Host.cloudDrive.addFile("Minutes.txt", root, "minutes".getBytes(StandardCharsets.UTF_8), null);
        Host.start(true);
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "report.pdf");
        Host.network(ConnectivityManager.TYPE_WIFI);
        ActivityController<Activity> library = Host.launch();
        Activity activity = library.get();
        // Waiting for the Minutes row makes sure the cloud list has loaded before any action is
        // run on it.
        assertTrue(Host.waitFor(() -> Ui.find(activity, "Minutes") != null, 15000));

        LibraryScreen.act(activity, "Atlas", "Download");
        assertTrue(Host.waitFor(() -> Library.row("Atlas.pdf").location == DocumentLocation.CLOUD_DEVICE, 15000));

        // Offline, the download of Minutes cannot start, so the cancel removes it while it is
        // still queued; after the network returns and two seconds pass, the document still being
        // CLOUD only proves the cancel held.
        Host.offline();
        LibraryScreen.act(activity, "Minutes", "Download");
        LibraryScreen.act(activity, "Minutes", "Cancel Download");
        Host.network(ConnectivityManager.TYPE_WIFI);
        Host.settle(2000);
        assertEquals(DocumentLocation.CLOUD, Library.row("Minutes.txt").location);

        LibraryScreen.act(activity, "Minutes", "Delete");
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("Delete from the Cloud", Ui.texts(delete).get(0));
        Ui.tap(delete, "Delete");
        // The delete moves the cloud node to TRASH first, and only then does the row leave the
        // list.
        assertTrue(Host.waitFor(() -> "TRASH".equals(Host.cloudDrive.node(minutes).optString("status")), 15000));
        assertTrue(Host.waitFor(() -> Ui.find(activity, "Minutes") == null, 15000));

        // Switching to Device reaches report, which exists only on the device.
        LibraryScreen.show(library, "Device");
        LibraryScreen.act(activity, "report", "Upload to the Cloud");
        // The action marks the document for upload and has UploadService resume its uploads (J14).
        assertTrue(Host.waitFor(() -> Library.row("report.pdf").uploadState == UploadState.PENDING
                || Library.row("report.pdf").location == DocumentLocation.CLOUD_DEVICE, 5000));
    }
}
