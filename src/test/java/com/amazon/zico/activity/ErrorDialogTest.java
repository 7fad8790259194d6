/*
 * Walks one cloud document through four errors and the error screen's buttons. openError writes
 * the error to the document database, taps the row and starts the error screen from the resulting
 * intent. The test then taps a button on the latest dialog and checks its effect: a cleared error,
 * the wireless settings, a closed screen or a new download. objectId is shared between the test
 * and its helpers, so it must be set before the first openError call.
 */
package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;
import com.amazon.zico.manager.internal.CdsManagerIdsUtil;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.persistence.DatabaseImpl;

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

    /**
     * The database and download id of the cloud file, derived from its cloud node id; the test
     * sets it and openError reads it.
     */
    private static String objectId;

    /** J9: tapping a cloud document in error opens its error dialog; each button does what it says. */
    @Test
    public void errorDialogButtonsClearRetryOpenWirelessAndClose() throws Exception {
        String cloudId = Host.cloudDrive.addFile("budget.xlsx", Host.cloudDrive.rootId(), new byte[] { 1, 2, 3 }, null);
        objectId = CdsManagerIdsUtil.convertCloudToDeviceId(cloudId);
        Host.start(true);
        Activity library = Host.launch().get();
        assertTrue(Host.waitFor(() -> Ui.find(library, "budget") != null, 15000));
        DatabaseImpl database = DatabaseImpl.getInstance();

        // ObjectDownloadRecycled offers Clear, which resets the stored error to None and closes
        // the error screen.
        Activity screen = openError(library, database, DocumentsError.ObjectDownloadRecycled);
        Ui.screenshot(ShadowDialog.getLatestDialog(), "error-dialog.png");
        Ui.tap(ShadowDialog.getLatestDialog(), "Clear");
        assertEquals(DocumentsError.None, database.getDocument(objectId).getError());
        assertTrue(screen.isFinishing());

        openError(library, database, DocumentsError.NetworkUnavailable);
        Ui.tap(ShadowDialog.getLatestDialog(), "Turn On Wireless");
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, Host.nextStartedActivity().getAction());

        screen = openError(library, database, DocumentsError.AccountError);
        Ui.tap(ShadowDialog.getLatestDialog(), "OK");
        assertTrue(screen.isFinishing());

        // No download is held for the object before Retry, so the one found afterwards was started
        // by the button.
        screen = openError(library, database, DocumentsError.CloudDriveUnavailable);
        assertFalse(isDownloading(objectId));
        Ui.tap(ShadowDialog.getLatestDialog(), "Retry");
        assertTrue(Host.waitFor(() -> isDownloading(objectId), 5000));
    }

    /** Whether the device's download manager holds a download of the object. */
    private static boolean isDownloading(String objectId) {
        // The download manager is fetched by its service name from the Robolectric application.
        IAmazonDownloadManager downloads =
                (IAmazonDownloadManager) RuntimeEnvironment.getApplication().getSystemService("amazon_download");
        IAmazonDownloadManager.ResultSet rows = downloads.createQuery().runQuery();
        // Walks every row with moveToFirst and then moveToNext; the first row whose destination
        // path contains the id returns true, and an empty result gives false.
        for (boolean more = rows.moveToFirst(); more; more = rows.moveToNext()) {
            if (rows.getDestinationFile().contains(objectId)) {
                return true;
            }
        }
        return false;
    }

    /** The error lands on the row; a tap on the row starts the error screen, which shows its dialog. */
    private static Activity openError(Activity library, DatabaseImpl database, DocumentsError error) {
        // The error is written straight to the database, and the settle gives the list time to
        // show it on the row before the tap.
        database.setDocumentsError(objectId, error);
        Host.settle(2000);
        Ui.tapRow(library, "budget");
        // The row tap only asks for an activity, so the recorded intent is started here and
        // checked to be the error screen.
        Activity screen = Host.startActivity(Host.nextStartedActivity()).get();
        assertEquals(ErrorDialogActivity.class, screen.getClass());
        return screen;
    }
}
