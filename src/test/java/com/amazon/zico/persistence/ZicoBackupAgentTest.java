package com.amazon.zico.persistence;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.zico.host.Host;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.model.clouddrive.CloudDriveObjectStatus;
import com.amazon.zico.model.clouddrive.CloudDriveObjectType;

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
    private static final String ID = "0f6e2a51-3c1d-4b8e-9a77-5d2c8e41b903";
    private static final String KEY = "downloaded-documents:" + ID;

    /**
     * J25: the downloaded documents are backed up; a restore queues them for the sync to download
     * again; a later backup deletes those no longer downloaded from the backup set.
     */
    @Test
    public void backsUpDownloadedDocumentsAndQueuesThemOnRestore() throws IOException {
        Application app = Host.start(false);
        Host.settle(3000);
        // A cloud document, downloaded.
        CloudDriveObjectInfo info = new CloudDriveObjectInfo();
        info.setObjectId(ID);
        info.setName("memo.pdf");
        info.setType(CloudDriveObjectType.FILE);
        info.setStatus(CloudDriveObjectStatus.AVAILABLE);
        info.setOriginalSource(Source.CLOUD_FILE);
        info.setVersion(1L);
        DatabaseImpl database = DatabaseImpl.getInstance();
        database.addCloudDriveObject(CloudDriveObjectBuilder.createObject(info));
        database.setDocumentsLocalPath(ID, new File(app.getExternalFilesDir(null), ID + "/memo.pdf").getPath());

        ZicoBackupAgent agent = Robolectric.buildBackupAgent(ZicoBackupAgent.class).create().get();
        File state = new File(app.getCacheDir(), "backup-state");
        List<BackupDataEntity> backup = backup(agent, state);
        assertEquals(KEY + "=true", entities(backup));

        agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(backup.get(0)).build(), 1,
                open(new File(app.getCacheDir(), "restore-state")));
        // The queue the sync reads (DocumentsUpdaterService's RestorationDocuments).
        assertEquals(Collections.singletonMap(ID, true), agent.restore.getFilesToDownload());

        // The next backup, from the last one's state: Robolectric's helper dispatcher reads no
        // state (native), so it goes to the agent's helper.
        database.cleanupOnAccountReset(false);
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        new DownloadedDocumentsBackupHelper(agent.database, agent.restore).performBackup(open(state), out,
                open(new File(app.getCacheDir(), "backup-state-2")));
        assertEquals(ID + "=deleted", entities(((ShadowBackupDataOutput) Shadow.extract(out)).getEntities()));
    }

    private static List<BackupDataEntity> backup(ZicoBackupAgent agent, File newState) throws IOException {
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, out, open(newState));
        return ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities();
    }

    private static String entities(List<BackupDataEntity> entities) {
        StringBuilder text = new StringBuilder();
        for (BackupDataEntity entity : entities) {
            text.append(text.length() > 0 ? ", " : "").append(entity.key()).append('=')
                    .append(entity.dataSize() < 0 ? "deleted" : new String(entity.data()));
        }
        return text.toString();
    }

    private static ParcelFileDescriptor open(File file) throws IOException {
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
