/*
 * Follows a side-loaded document from the reader app's provider through upload. The file is
 * registered with ReaderAppDocsProvider and published to ReaderAppDocuments under the key
 * "SDLDID0>" plus its absolute path, and that key is also the library row's id. After the first
 * drive sync, an upload intent must turn the row into CLOUD_DEVICE with a cloud id whose node sits
 * in a "Documents" folder under the root and holds the file's bytes. A later full sync must keep
 * that link, and a second upload after an edit must overwrite the same node.
 */
package com.amazon.zico.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.amazon.kindle.cms.api.DocItem;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.host.ReaderAppDocsProvider;
import com.amazon.kindle.cms.host.ReaderAppDocuments;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.EnumSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * J14: the reader app's side-loaded document, marked for upload, becomes a file in the drive's new
 * "Documents" folder and keeps its link through the next sync; edited, it sends its new content to
 * the same node, through the same service instance.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadTest {

    @Test
    public void sideloadedDocumentIsUploadedAndStaysListedAfterTheNextSync() throws Exception {
        Application app = Host.start(true);
        File file = Ui.saveToDevice(Environment.DIRECTORY_DOCUMENTS, "thesis.pdf", "first");
        // The same key is used unchanged as the library's document id by row().
        String key = "SDLDID0>" + file.getAbsolutePath();
        ReaderAppDocsProvider.hold(key, file);
        ReaderAppDocuments.publish(app, key, "Thesis", ItemLocation.LOCAL_ONLY, EnumSet.noneOf(DocItem.GlobalFlag.class));
        Host.launch();
        // The library lists it from the reader app, and the first sync of the drive ends.
        assertTrue(Host.waitFor(() -> row(key) != null && LegacyZicoApplication.getInstance().getSettings().isCloudDriveSynced(), 20000));
        // Before the upload, the document exists on the device only.
        assertEquals(DocumentLocation.DEVICE, row(key).location);

        app.startService(IntentFactory.newUploadIntent(app, key));
        assertTrue(Host.waitFor(() -> row(key).location == DocumentLocation.CLOUD_DEVICE, 20000));
        String cloudId = row(key).cloudId;
        JSONObject node = Host.cloudDrive.node(cloudId);
        assertEquals("thesis.pdf", node.getString("name"));
        // The node's first parent must be a folder named "Documents", and that folder's own first
        // parent must be the drive root.
        JSONObject folder = Host.cloudDrive.node(node.getJSONArray("parents").getString(0));
        assertEquals("Documents", folder.getString("name"));
        assertEquals(Host.cloudDrive.rootId(), folder.getJSONArray("parents").getString(0));
        assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), Host.cloudDrive.content(cloudId));

        // The next full sync lists the uploaded file.
        Date uploaded = new Date();
        assertTrue(Host.waitFor(() -> LegacyZicoApplication.getInstance().getSettings().getCloudDriveSyncTime().after(uploaded), 30000));
        Host.settle(2000);
        assertEquals(DocumentLocation.CLOUD_DEVICE, row(key).location);
        // The same cloud id shows the sync linked the listed node to the existing row instead of
        // replacing it.
        assertEquals(cloudId, row(key).cloudId);

        Files.write(file.toPath(), "second".getBytes(StandardCharsets.UTF_8));
        app.startService(IntentFactory.newUploadIntent(app, key));
        // Waiting on the same cloud id proves the edit reached the existing node; an upload to a
        // new node would leave this one at "first" and time out.
        assertTrue(Host.waitFor(() -> "second".equals(new String(Host.cloudDrive.content(cloudId), StandardCharsets.UTF_8)), 20000));
    }

    private static DocumentsRow row(String key) {
        // Rows are looked up directly by the reader app's key.
        return DatabaseImpl.getInstance().getDocument(key);
    }
}
