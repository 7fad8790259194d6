/*
 * Downloads a drive document, edits the device copy, and checks that the edit is uploaded exactly
 * once, even when the file is closed again without a change. The tracker's FileObserver for the
 * document is reached by reflection through the application's private field. Its onEvent is then
 * called directly with CLOSE_WRITE. Uploads are counted from the requests the sample drive
 * recorded.
 */
package com.amazon.zico.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.FileObserver;

import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.host.Host;
import com.amazon.zico.manager.internal.CdsManagerIdsUtil;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.service.DocumentsUpdaterService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** J15: a downloaded cloud document edited on the device is saved back, once. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SaveBackTest {

    @Test
    public void editedDownloadIsUploadedOnce() throws Exception {
        Application app = Host.start(true);
        String cloudId = Host.cloudDrive.addFile("report.pdf", Host.cloudDrive.rootId(), bytes("v1"), null);
        // The library keys documents by the device form of the drive id, so every lookup uses the
        // converted id.
        String objectId = CdsManagerIdsUtil.convertCloudToDeviceId(cloudId);
        // Starting the updater service runs a sync, which adds the new drive file to the database.
        app.startService(new Intent(app, DocumentsUpdaterService.class));
        assertTrue(Host.waitFor(() -> DatabaseImpl.getInstance().getDocument(objectId) != null, 20000));
        LegacyZicoApplication.getDownloadManager().startDownload(objectId, true);
        // Waiting for the observer also waits until the tracker is watching the downloaded file.
        assertTrue(Host.waitFor(() -> observer(objectId) != null, 20000));

        File file = new File(DatabaseImpl.getInstance().getDocument(objectId).localPath);
        long downloaded = file.lastModified();
        Files.write(file.toPath(), bytes("v2"));
        // The modified time is set two seconds past the download's, so the edit reads as newer
        // than the downloaded copy.
        file.setLastModified(downloaded + 2000);
        // The kernel's part: Robolectric's FileObserver reports create, modify and delete only,
        // so the end of the editor's write is delivered here as the device delivers it.
        FileObserver observer = observer(objectId);
        observer.onEvent(FileObserver.CLOSE_WRITE, file.getName());
        assertTrue(Host.waitFor(() -> "v2".equals(new String(Host.cloudDrive.content(cloudId), StandardCharsets.UTF_8)), 20000));

        // The upload run ends; the file is closed again, unchanged.
        Host.settle(2000);
        // A second close with no change must not upload again.
        observer.onEvent(FileObserver.CLOSE_WRITE, file.getName());
        // This waitFor is meant to time out; a second upload within 3 seconds fails the test.
        assertFalse(Host.waitFor(() -> contentUploads(cloudId) > 1, 3000));
        assertEquals(1, contentUploads(cloudId));
    }

    /**
     * Counts the PUT requests to this node's content path among all requests the sample drive
     * recorded.
     */
    private static int contentUploads(String cloudId) {
        return (int) Host.cloudDrive.requests().stream()
                .filter(r -> r.equals("PUT /content/drive/v1/nodes/" + cloudId + "/content")).count();
    }

    /** The tracker's observer of the document's file, once the tracker has bound one. */
    @SuppressWarnings("unchecked")
    private static FileObserver observer(String objectId) {
        try {
            // Both fields are private, so reflection reads the application's tracker and then the
            // tracker's map keyed by object id; a null result means no observer has been bound
            // yet.
            Field tracker = LegacyZicoApplication.class.getDeclaredField("cloudDocsModificationTracker");
            tracker.setAccessible(true);
            Field observers = CloudDocsModificationTracker.class.getDeclaredField("observerByObjectId");
            observers.setAccessible(true);
            return ((Map<String, FileObserver>) observers.get(tracker.get(LegacyZicoApplication.getInstance()))).get(objectId);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field shows up here as an IllegalStateException rather than a
            // silent null.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
