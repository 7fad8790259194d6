/*
 * Sends messaging broadcasts to the app and checks how deliveries are handled. Two drive files are
 * used: plan.txt also gets a database row written directly, while memo.pdf is only on the drive.
 * Ignored messages must start no download. Each real delivery must end with the file downloaded,
 * its origin set to READER_PDOC, and the document listed on the launcher's carousel. send
 * broadcasts the payload and then idles the host, so the receiver has run before the next step.
 */
package com.amazon.zico.pdocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.dcp.messaging.Message;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Launcher;
import com.amazon.zico.host.Library;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.persistence.DatabaseImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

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
        // Both files are put on the drive before the host starts.
        CloudDriveObjectInfo sent = Library.node(Host.cloudDrive.addFile("memo.pdf", Host.cloudDrive.rootId(), bytes("memo"), null));
        CloudDriveObjectInfo synced = Library.node(Host.cloudDrive.addFile("plan.txt", Host.cloudDrive.rootId(), bytes("plan"), null));
        Application app = Host.start(true);
        Host.settle(3000);
        DatabaseImpl database = DatabaseImpl.getInstance();
        // plan.txt's row is written directly, so its delivery converts a row the library already
        // has.
        database.addCloudDriveObject(CloudDriveObjectBuilder.createObject(synced));

        // An archive message and a delivery with an empty objectId must both be ignored, which the
        // zero download requests confirm.
        send(app, "{docsMessageType:\"docsArchive\", objectId:\"" + sent.getObjectId() + "\"}");
        send(app, "{docsMessageType:\"docsDelivery\", objectId:\"\"}");
        Host.settle(3000);
        assertEquals(0, Host.downloadRequests().size());

        send(app, "{docsMessageType:\"docsDelivery\", objectId:\"" + sent.getObjectId() + "\"}");
        send(app, "{docsMessageType:\"docsDelivery\", objectId:\"" + synced.getObjectId() + "\"}");
        File memo = new File(app.getExternalFilesDir(null), sent.getObjectId() + "/memo.pdf");
        File plan = new File(app.getExternalFilesDir(null), synced.getObjectId() + "/plan.txt");
        // Each file's content is four bytes, so the length check waits until both downloads have
        // written all of it.
        assertTrue(Host.waitFor(() -> memo.length() == 4 && plan.length() == 4, 10000));
        assertEquals(Source.READER_PDOC, database.getDocument(sent.getObjectId()).originalSource);
        assertEquals(Source.READER_PDOC, database.getDocument(synced.getObjectId()).originalSource);
        // Carousel keys are "CLDDRV/" plus the object id, and containsAll allows other entries to
        // be present.
        assertTrue(Host.waitFor(() -> Launcher.query("carousel", "key").keySet().containsAll(
                Arrays.asList("CLDDRV/" + sent.getObjectId(), "CLDDRV/" + synced.getObjectId())), 5000));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The text is encoded with the platform default charset, and Host.idle runs pending work so
     * the broadcast has been handled when send returns.
     */
    private static void send(Application app, String ion) {
        app.sendBroadcast(new Intent("com.amazon.dcp.messaging.action.MESSAGE_RECEIVED")
                .putExtra(Message.EXTRA_PAYLOAD, ion.getBytes()));
        Host.idle();
    }
}
