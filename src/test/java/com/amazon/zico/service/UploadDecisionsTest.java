/*
 * Checks two upload decisions of the updater service. Over the mobile network, a document above
 * the size limit waits while one exactly at the limit is sent; a failed upload leaves the document
 * pending. Two one-byte files are added to the fake drive and synced down, then each is rewritten
 * locally with new content and marked pending. runUploads starts a resume-uploads run and waits on
 * the wake lock that run takes, which tells the test the run is over before it checks the drive
 * and the rows.
 */
package com.amazon.zico.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Library;
import com.amazon.zico.manager.internal.CdsManagerIdsUtil;
import com.amazon.zico.model.UploadState;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPowerManager;

/** J14's decisions: the size limit over the mobile network, and a failure worth retrying. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadDecisionsTest {
    /**
     * 2^20 bytes: the small document is exactly this size, and the large one twice it.
     */
    private static final int MB = 1048576;

    @Test
    public void overTheMobileLimitOrOnARetryableFailureTheDocumentStaysPending() throws Exception {
        Application app = Host.start(true);
        // Both nodes start at one byte, so a drive content of length 1 later means no upload
        // reached that node.
        String small = Host.cloudDrive.addFile("small.pdf", Host.cloudDrive.rootId(), new byte[1], null);
        String large = Host.cloudDrive.addFile("large.pdf", Host.cloudDrive.rootId(), new byte[1], null);
        app.startService(new Intent(app, DocumentsUpdaterService.class));
        // The rows only exist once the service's sync has listed both nodes.
        assertTrue(Host.waitFor(() -> row(large) != null && row(small) != null, 20000));
        // Both downloaded, then edited on the device, and queued.
        byte[] exactlyTheLimit = new byte[MB];
        // Filled with 'a' so the new content differs from the drive's single zero byte, and the
        // array comparison proves the upload.
        Arrays.fill(exactlyTheLimit, (byte) 'a');
        queue(small, exactlyTheLimit);
        queue(large, new byte[2 * MB]);

        Host.network(ConnectivityManager.TYPE_MOBILE);
        // The assertions expect this setting of 1 to let a document of exactly MB bytes go and to
        // hold one of 2 MB back, so the limit is inclusive.
        Settings.System.putInt(app.getContentResolver(), "DOWNLOAD_MAX_BYTES_OVER_MOBILE", 1);
        runUploads(app);
        assertArrayEquals(exactlyTheLimit, Host.cloudDrive.content(small));
        assertEquals(UploadState.IDLE, row(small).uploadState);
        assertEquals(1, Host.cloudDrive.content(large).length);
        assertEquals(UploadState.PENDING, row(large).uploadState);

        // On Wi-Fi the size does not count, but the service cannot be reached.
        Host.network(ConnectivityManager.TYPE_WIFI);
        Host.cloudDrive.stop();
        // With the drive stopped the upload fails, and the row must stay PENDING rather than move
        // to any other state.
        runUploads(app);
        assertEquals(UploadState.PENDING, row(large).uploadState);
    }

    private static DocumentsRow row(String cloudId) {
        // Rows are keyed by the device id that the drive's id converts to.
        return DatabaseImpl.getInstance().getDocument(CdsManagerIdsUtil.convertCloudToDeviceId(cloudId));
    }

    /** The file as a finished download leaves it, with new content, and the row marked for upload. */
    private static void queue(String cloudId, byte[] content) throws Exception {
        DocumentsRow row = row(cloudId);
        Library.download(row.objectId, row.name, content);
        row.uploadState = UploadState.PENDING;
        // The PENDING state takes effect only once it is written back to the database.
        DatabaseImpl.getInstance().updateUploadState(row);
    }

    /** Resumes the uploads and waits until that run has taken and released its wake lock. */
    private static void runUploads(Application app) {
        // Remembering the latest lock before starting lets the wait ignore a lock left over from
        // an earlier run.
        PowerManager.WakeLock before = ShadowPowerManager.getLatestWakeLock();
        app.startService(IntentFactory.newResumeUploadsIntent(app));
        assertTrue(Host.waitFor(() -> {
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            // A new lock that has been held at least once and is no longer held marks a finished
            // run. Checking isHeld alone could pass before the run had taken the lock at all.
            return lock != null && lock != before && shadowOf(lock).getTimesHeld() > 0 && !lock.isHeld();
        }, 20000));
    }
}
