/*
 * Lists a cloud document, then stops the drive before its download so the download fails. The test
 * checks the error in the row and in the database, that no file was written, and that a later tap
 * on the failed row opens the error dialog instead of starting another download.
 */
package com.amazon.zico.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.amazon.zico.activity.ErrorDialogActivity;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Library;
import com.amazon.zico.host.Ui;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadFailureTest {

    /**
     * J12: with the drive stopped after the library listed the document, its download fails (the
     * app has no link to give the download manager, which is left with the placeholder address);
     * the row shows the error and a tap on it opens the error dialog.
     */
    @Test
    public void downloadFromAStoppedDriveLeavesTheRowWithItsError() throws Exception {
        Application app = Host.start(true);
        Host.settle(2000);
        String id = Library.addCloudFile("memo.pdf", "%PDF-1.4 memo".getBytes(StandardCharsets.UTF_8));
        Activity library = Host.launch().get();
        Host.settle(2000);
        // The drive is stopped only after the library has settled, so the row is listed but its
        // download cannot get what it needs from the drive.
        Host.cloudDrive.stop();

        Ui.tapRow(library, "memo");
        // The wait is up to 20 seconds, twice that of the other download tests, for the row to
        // show "Error".
        assertTrue(Host.waitFor(() -> Ui.rowTexts(library, "memo").contains("Error"), 20000));
        DocumentsRow row = DatabaseImpl.getInstance().getDocument(id);
        assertEquals(DocumentsError.ObjectDownloadError, row.getError());
        assertEquals(DocumentLocation.CLOUD, row.location);
        // The failure leaves the row in the cloud with no local path and no file on disk.
        assertNull(row.localPath);
        assertFalse(new File(app.getExternalFilesDir(null), id + "/memo.pdf").exists());

        // The list reloads the row with its error.
        Host.settle(3000);
        Ui.tapRow(library, "memo");
        // nextStartedActivity returns the intent the tap started, and that intent targets
        // ErrorDialogActivity.
        assertEquals(ErrorDialogActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }
}
