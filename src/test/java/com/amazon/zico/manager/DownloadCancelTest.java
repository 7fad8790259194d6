/*
 * Drives the library through an offline download and its cancellation, then checks that a
 * reader-app document's download and cancel are sent to that app as started-service intents. After
 * the cancel, the test reads the recorded state events, the visible row, the database row, the
 * external files folder and the download manager's query to show that nothing of the download is
 * left. The events list fills asynchronously, so each index is read only after a waitFor has seen
 * enough events.
 */
package com.amazon.zico.manager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.event.DownloadStateChangeEvent;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Library;
import com.amazon.zico.host.Ui;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.persistence.DatabaseImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadCancelTest {

    /**
     * J12: offline, a download waits paused (a retryable error) with its progress bar and cancel
     * badge; the badge cancels it, which leaves the document in the cloud without an error. A
     * reader-app document's download and cancel are asked of the reader app.
     */
    @Test
    public void theBadgeCancelsAWaitingDownload() throws Exception {
        Application app = Host.start(true);
        Host.settle(2000);
        String id = Library.addCloudFile("memo.pdf", "%PDF-1.4 memo".getBytes(StandardCharsets.UTF_8));
        // Recording starts before the tap, and the test expects the third recorded event to be the
        // offline pause.
        List<DownloadStateChangeEvent> events = Library.recordStates(id);
        Activity library = Host.launch().get();
        Host.settle(2000);
        // Going offline only after the list has settled keeps the document listed while its
        // download cannot reach the drive.
        Host.offline();

        Ui.tapRow(library, "memo");
        assertTrue(Host.waitFor(() -> Ui.rowTexts(library, "memo").contains("Queued"), 10000));
        assertEquals(DownloadState.PAUSED, events.get(2).getState());
        assertEquals(DocumentsError.DownloadingErrorRetryable, events.get(2).getError());

        // The row's "Queued" label is the badge that is tapped, and the cancel adds a fourth
        // event.
        Ui.tap(Ui.row(library, "memo"), "Queued");
        // Four events means the three that led up to the pause plus the one the cancel produced.
        assertTrue(Host.waitFor(() -> events.size() == 4, 10000));
        assertEquals(DownloadState.IDLE, events.get(3).getState());
        assertEquals(DocumentsError.None, events.get(3).getError());
        Host.settle(1000);
        // The row goes back to just its name, with no status text.
        assertEquals(asList("memo"), Ui.rowTexts(library, "memo"));
        assertEquals(DocumentLocation.CLOUD, DatabaseImpl.getInstance().getDocumentLocation(id));
        assertEquals(DocumentsError.None, DatabaseImpl.getInstance().getDocument(id).getError());
        assertFalse(new File(app.getExternalFilesDir(null), id + "/memo.pdf").exists());
        // The download manager service's query returns no rows, so the cancel also removed the
        // entry there.
        IAmazonDownloadManager.ResultSet downloads =
                ((IAmazonDownloadManager) app.getSystemService("amazon_download")).createQuery().runQuery();
        assertFalse(downloads.moveToFirst());

        DocsDownloadManager downloadManager = LegacyZicoApplication.getDownloadManager();
        // This id is passed on to the reader app rather than downloaded from the drive, so start
        // and cancel each become a service intent.
        downloadManager.startDownload("AMZNID0/B0READER1", true);
        downloadManager.cancelDownload("AMZNID0/B0READER1");
        List<String> asked = new ArrayList<>();
        // Only intents carrying this bookId are kept, as "action package" strings in start order,
        // so the assertion also checks that the download comes before the cancel.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if ("AMZNID0/B0READER1".equals(intent.getStringExtra("bookId"))) {
                asked.add(intent.getAction() + " " + intent.getPackage());
            }
        }
        assertEquals(asList("com.amazon.kindle.action.DOWNLOAD com.amazon.kindle",
                "com.amazon.kindle.action.CANCEL_DOWNLOAD com.amazon.kindle"), asked);
    }
}
