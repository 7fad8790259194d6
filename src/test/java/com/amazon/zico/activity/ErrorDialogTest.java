package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;
import com.amazon.zico.manager.internal.CdsManagerParseUtil;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.service.DocumentsUpdaterService;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ErrorDialogTest {

    private static final String ID = "4f0c6a2e-2b7d-4c1e-9a53-1d2e3f405162";

    /** J9: tapping a cloud document in error opens its error dialog; each button does what it says. */
    @Test
    public void errorDialogButtonsClearRetryOpenWirelessAndClose() throws Exception {
        Host.start(true);
        Activity library = Host.launch().get();
        Host.settle(5000);
        DatabaseImpl database = DatabaseImpl.getInstance();
        putCloudFile(database, "budget.xlsx");

        Activity screen = openError(library, database, DocumentsError.ObjectDownloadRecycled);
        Ui.screenshot(ShadowDialog.getLatestDialog(), "error-dialog.png");
        Ui.tap(ShadowDialog.getLatestDialog(), "Clear");
        assertEquals(DocumentsError.None, database.getDocument(ID).getError());
        assertTrue(screen.isFinishing());

        screen = openError(library, database, DocumentsError.NetworkUnavailable);
        Ui.tap(ShadowDialog.getLatestDialog(), "Turn On Wireless");
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, Host.nextStartedActivity().getAction());

        screen = openError(library, database, DocumentsError.AccountError);
        Ui.tap(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(screen.isFinishing());

        screen = openError(library, database, DocumentsError.CloudDriveUnavailable);
        assertFalse(isDownloading(ID));
        Ui.tap(ShadowDialog.getLatestDialog(), "Retry");
        assertTrue(Host.waitFor(() -> isDownloading(ID), 5000));
    }

    /** Whether the device's download manager holds a download of the object. */
    private static boolean isDownloading(String objectId) {
        IAmazonDownloadManager downloads =
                (IAmazonDownloadManager) RuntimeEnvironment.getApplication().getSystemService("amazon_download");
        IAmazonDownloadManager.ResultSet rows = downloads.createQuery().runQuery();
        for (boolean more = rows.moveToFirst(); more; more = rows.moveToNext()) {
            if (rows.getDestinationFile().contains(objectId)) {
                return true;
            }
        }
        return false;
    }

    /** The error lands on the row; a tap on the row starts the error screen, which shows its dialog. */
    private static Activity openError(Activity library, DatabaseImpl database, DocumentsError error) {
        database.setDocumentsError(ID, error);
        Host.settle(2000);
        Ui.tapRow(library, "budget");
        Activity screen = Host.startActivity(Host.nextStartedActivity()).get();
        assertEquals(ErrorDialogActivity.class, screen.getClass());
        return screen;
    }

    /** A Cloud Drive file as the sync stores it, from the node the service lists. */
    private static void putCloudFile(DatabaseImpl database, String name) throws Exception {
        JSONObject node = new JSONObject().put("id", ID).put("name", name).put("kind", "FILE")
                .put("status", "AVAILABLE").put("version", 1).put("parents", new org.json.JSONArray().put("root"))
                .put("createdDate", "2024-01-02T03:04:05.000Z").put("modifiedDate", "2024-01-02T03:04:05.000Z")
                .put("contentProperties", new JSONObject().put("size", 5).put("extension", "xlsx")
                        .put("contentType", "application/octet-stream"));
        CloudDriveObject file = CloudDriveObjectBuilder.createObject(CdsManagerParseUtil.parseObjectInfo(node));
        database.putCloudDriveDocObjects(Collections.singletonList(file),
                new DocumentsUpdaterService.DbUpdateCallback(RuntimeEnvironment.getApplication()),
                Collections.emptyList());
    }
}
