package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.UploadState;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudActionsTest {

    private Activity activity;

    /**
     * J7 on the cloud drive: download a cloud document, cancel a download the device holds back
     * while it has no network, delete from the cloud, and upload a device document.
     */
    @Test
    public void cloudDocumentsDownloadCancelDeleteAndUpload() throws Exception {
        String root = Host.cloudDrive.rootId();
        Host.cloudDrive.addFile("Atlas.pdf", root, "atlas".getBytes(StandardCharsets.UTF_8), null);
        String minutes = Host.cloudDrive.addFile("Minutes.txt", root, "minutes".getBytes(StandardCharsets.UTF_8), null);
        Application app = Host.start(true);
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "report.pdf");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        ActivityController<Activity> library = Host.launch();
        activity = library.get();
        assertTrue(Host.waitFor(() -> Ui.find(activity, "Minutes") != null, 15000));

        act("Atlas", "Download");
        assertTrue(Host.waitFor(() -> location("Atlas.pdf") == DocumentLocation.CLOUD_DEVICE, 15000));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        act("Minutes", "Download");
        act("Minutes", "Cancel Download");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        Host.settle(2000);
        assertEquals(DocumentLocation.CLOUD, location("Minutes.txt"));

        act("Minutes", "Delete");
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("Delete from the Cloud", Ui.texts(delete).get(0));
        Ui.tap(delete, "Delete");
        assertTrue(Host.waitFor(() -> "TRASH".equals(Host.cloudDrive.node(minutes).optString("status")), 15000));
        assertTrue(Host.waitFor(() -> Ui.find(activity, "Minutes") == null, 15000));

        Ui.tap(activity, "Device");
        Ui.deliver(library, Host.nextStartedActivity());
        Host.settle(2000);
        act("report", "Upload to the Cloud");
        // The action marks the document for upload and has UploadService resume its uploads (J14).
        assertTrue(Host.waitFor(() -> row("report.pdf").uploadState == UploadState.PENDING
                || row("report.pdf").location == DocumentLocation.CLOUD_DEVICE, 5000));
    }

    /** Long-presses the document's row and taps the action in the bulk-select bar. */
    private void act(String document, String action) {
        Ui.longPressRow(activity, document);
        Host.settle(1000);
        Ui.tap(activity, action);
        Host.settle(1000);
    }

    private static DocumentLocation location(String name) {
        return row(name).location;
    }

    private static DocumentsRow row(String name) {
        for (DocumentsRow row : DatabaseImpl.getInstance().getAllDocuments()) {
            if (row.name.equals(name)) {
                return row;
            }
        }
        throw new AssertionError("No row " + name);
    }
}
