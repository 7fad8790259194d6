package com.amazon.zico.pdocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.dcp.messaging.Message;
import com.amazon.zico.host.Host;
import com.amazon.zico.manager.internal.CdsManagerParseUtil;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.persistence.DatabaseImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DocsMessageReceiverTest {

    /**
     * J18: a message of another type, or a delivery without id, is ignored. A delivery of a
     * document the library lacks adds it from the drive, one of a document it has makes that a
     * personal document; either goes on the carousel and is downloaded.
     */
    @Test
    public void aDeliveryAddsOrConvertsTheDocumentPutsItOnTheCarouselAndDownloadsIt() throws Exception {
        CloudDriveObjectInfo sent = node(Host.cloudDrive.addFile("memo.pdf", Host.cloudDrive.rootId(), bytes("memo"), null));
        CloudDriveObjectInfo synced = node(Host.cloudDrive.addFile("plan.txt", Host.cloudDrive.rootId(), bytes("plan"), null));
        Application app = Host.start(true);
        Host.settle(3000);
        DatabaseImpl database = DatabaseImpl.getInstance();
        database.addCloudDriveObject(CloudDriveObjectBuilder.createObject(synced));

        send(app, "{docsMessageType:\"docsArchive\", objectId:\"" + sent.getObjectId() + "\"}");
        send(app, "{docsMessageType:\"docsDelivery\", objectId:\"\"}");
        Host.settle(3000);
        assertEquals(0, downloadRequests(app).size());

        send(app, "{docsMessageType:\"docsDelivery\", objectId:\"" + sent.getObjectId() + "\"}");
        send(app, "{docsMessageType:\"docsDelivery\", objectId:\"" + synced.getObjectId() + "\"}");
        File memo = new File(app.getExternalFilesDir(null), sent.getObjectId() + "/memo.pdf");
        File plan = new File(app.getExternalFilesDir(null), synced.getObjectId() + "/plan.txt");
        assertTrue(Host.waitFor(() -> memo.length() == 4 && plan.length() == 4, 10000));
        assertEquals(Source.READER_PDOC, database.getDocument(sent.getObjectId()).originalSource);
        assertEquals(Source.READER_PDOC, database.getDocument(synced.getObjectId()).originalSource);
        assertTrue(Host.waitFor(() -> carousel(app).containsAll(
                Arrays.asList("CLDDRV/" + sent.getObjectId(), "CLDDRV/" + synced.getObjectId())), 5000));
    }

    private static CloudDriveObjectInfo node(String cloudId) throws Exception {
        return CdsManagerParseUtil.parseObjectInfo(Host.cloudDrive.node(cloudId));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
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

    /** The keys on the launcher's carousel. */
    private static List<String> carousel(Application app) {
        List<String> keys = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.amazon.kindle.cms.content/carousel?version=1.0.1"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(cursor.getColumnIndexOrThrow("key")));
            }
        }
        return keys;
    }
}
