/*
 * Drives the backup agent end to end: a document is stored as downloaded, a backup is taken into a
 * state file, the download is undone, the backed-up entity is restored, and the next sync is
 * expected to fetch the document again. The agent's database and restore queue are handed to a
 * separately built DownloadedDocumentsBackupHelper, so the second backup can start from the first
 * one's state file. The helpers run the agent into Robolectric's fake BackupDataOutput and render
 * its entities as text. They also open state files read-write, creating them when missing.
 */
package com.amazon.zico.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.zico.host.Host;
import com.amazon.zico.manager.internal.CdsManagerParseUtil;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ZicoBackupAgentTest {
    /**
     * J25: the downloaded documents are backed up; a restore queues them, and the next sync
     * downloads them again; a later backup deletes those no longer downloaded from the backup set.
     */
    @Test
    public void backsUpDownloadedDocumentsAndTheNextSyncDownloadsTheRestoredOnes() throws Exception {
        // The drive file holds the four bytes of "memo", which is the local file length the final
        // wait checks for.
        String cloudId = Host.cloudDrive.addFile("memo.pdf", Host.cloudDrive.rootId(), "memo".getBytes(), null);
        Application app = Host.start(true);
        Host.settle(3000);
        // A document of the drive, downloaded.
        CloudDriveObjectInfo info = CdsManagerParseUtil.parseObjectInfo(Host.cloudDrive.node(cloudId));
        String id = info.getObjectId();
        DatabaseImpl database = DatabaseImpl.getInstance();
        database.addCloudDriveObject(CloudDriveObjectBuilder.createObject(info));
        // The final wait expects the sync to fill this exact path, in a folder named by the object
        // id under the app's external files dir.
        File file = new File(app.getExternalFilesDir(null), id + "/memo.pdf");
        database.setDocumentsLocalPath(id, file.getPath());

        ZicoBackupAgent agent = Robolectric.buildBackupAgent(ZicoBackupAgent.class).create().get();
        File state = new File(app.getCacheDir(), "backup-state");
        // Exactly one entity is expected, keyed "downloaded-documents:" plus the id with the value
        // "true". A second entity or a different value changes the joined text and fails the
        // comparison.
        List<BackupDataEntity> backup = backup(agent, state);
        assertEquals("downloaded-documents:" + id + "=true", entities(backup));

        // The downloaded copy is gone; the backup is restored.
        database.updateDocumentLocation(id, DocumentLocation.CLOUD, null);
        // Only the first entity of the earlier backup is fed back. The restore writes its new
        // state to a file of its own, so the backup state file stays as the first backup left it
        // for the step below.
        agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(backup.get(0)).build(), 1,
                open(new File(app.getCacheDir(), "restore-state")));
        // The queue the sync reads (DocumentsUpdaterService's RestorationDocuments).
        assertEquals(Collections.singletonMap(id, true), agent.restore.getFilesToDownload());

        // The next backup, from the last one's state: Robolectric's helper dispatcher reads no
        // state (native), so it goes to the agent's helper.
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        // Passing the first backup's state file as the old state lets the helper compare against
        // what was backed up. The document is no longer downloaded, so the helper is expected to
        // write a deletion for its id.
        new DownloadedDocumentsBackupHelper(agent.database, agent.restore).performBackup(open(state), out,
                open(new File(app.getCacheDir(), "backup-state-2")));
        // The key is the bare id without the "downloaded-documents:" prefix, because the helper is
        // called directly rather than through the agent's helper dispatch, which adds that prefix.
        assertEquals(id + "=deleted", entities(((ShadowBackupDataOutput) Shadow.extract(out)).getEntities()));

        // The library's first sync (the next runs 10 s later) downloads the restored document.
        Host.launch();
        // Length 4 is the "memo" content. The 8 s limit covers the library's first sync, which
        // runs at launch.
        assertTrue(Host.waitFor(() -> file.length() == 4, 8000));
        // A finished download must also take the document off the restore queue.
        assertTrue(agent.restore.getFilesToDownload().isEmpty());
    }

    /**
     * Runs onBackup with no old state into a fresh fake output, writing the new state to newState.
     * Returns the entities the shadow recorded, in write order.
     */
    private static List<BackupDataEntity> backup(ZicoBackupAgent agent, File newState) throws IOException {
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, out, open(newState));
        return ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities();
    }

    /**
     * Joins entities as "key=value", separated by ", ". A negative data size marks a deletion and
     * is shown as "deleted"; any other value is decoded with the platform's default charset.
     */
    private static String entities(List<BackupDataEntity> entities) {
        StringBuilder text = new StringBuilder();
        for (BackupDataEntity entity : entities) {
            text.append(text.length() > 0 ? ", " : "").append(entity.key()).append('=')
                    .append(entity.dataSize() < 0 ? "deleted" : new String(entity.data()));
        }
        return text.toString();
    }

    /**
     * MODE_CREATE creates the file if it is missing, so the same call serves both fresh new-state
     * files and existing old-state ones.
     */
    private static ParcelFileDescriptor open(File file) throws IOException {
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
