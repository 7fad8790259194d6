package com.amazon.zico.pdocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.dcp.messaging.Message;
import com.amazon.zico.host.Host;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.model.clouddrive.CloudDriveObjectStatus;
import com.amazon.zico.model.clouddrive.CloudDriveObjectType;
import com.amazon.zico.persistence.DatabaseImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DocsMessageReceiverTest {
    private static final String ID = "0f6e2a51-3c1d-4b8e-9a77-5d2c8e41b903";

    /**
     * J18, as far as it runs without the Cloud Drive stand-in: a message of another type, or a
     * delivery without an id, is ignored; a delivery is read from its Ion payload and acted on
     * (the document's download is asked for).
     */
    @Test
    public void onlyADeliveryWithAnIdIsActedOn() {
        Application app = Host.start(false);
        Host.settle(3000);
        CloudDriveObjectInfo info = new CloudDriveObjectInfo();
        info.setObjectId(ID);
        info.setName("memo.pdf");
        info.setExtension("pdf");
        info.setMimeType("application/pdf");
        info.setType(CloudDriveObjectType.FILE);
        info.setStatus(CloudDriveObjectStatus.AVAILABLE);
        info.setOriginalSource(Source.CLOUD_FILE);
        info.setVersion(1L);
        DatabaseImpl.getInstance().addCloudDriveObject(CloudDriveObjectBuilder.createObject(info));

        send(app, "{docsMessageType:\"docsArchive\", objectId:\"" + ID + "\"}");
        send(app, "{docsMessageType:\"docsDelivery\", objectId:\"\"}");
        Host.settle(3000);
        assertEquals(0, downloadRequests(app).size());

        send(app, "{docsMessageType:\"docsDelivery\", objectId:\"" + ID + "\"}");
        assertTrue(Host.waitFor(() -> downloadRequests(app).contains(ID), 5000));
    }

    private static void send(Application app, String ion) {
        app.sendBroadcast(new Intent("com.amazon.dcp.messaging.action.MESSAGE_RECEIVED")
                .putExtra(Message.EXTRA_PAYLOAD, ion.getBytes()));
        Host.idle();
    }

    /** The app's requests in the device download manager. */
    private static List<String> downloadRequests(Application app) {
        IAmazonDownloadManager.IQuery query = ((IAmazonDownloadManager) app.getSystemService("amazon_download")).createQuery();
        query.setFilterBySelf();
        IAmazonDownloadManager.ResultSet result = query.runQuery();
        List<String> ids = new ArrayList<>();
        while (result.moveToNext()) {
            ids.add(result.getAppDownloadId());
        }
        result.close();
        return ids;
    }
}
