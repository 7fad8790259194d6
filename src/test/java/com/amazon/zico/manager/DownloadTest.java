/*
 * Downloads a cloud document by tapping its row, then opens the device copy with a second tap. The
 * test checks the downloaded bytes, the database location, the exact order of the recorded
 * download states and the view intent the second tap starts.
 */
package com.amazon.zico.manager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.amazon.zico.event.DownloadStateChangeEvent;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Library;
import com.amazon.zico.host.Ui;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.persistence.DatabaseImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadTest {

    /**
     * J12 and J6: a tap on a document of the drive downloads it under the app's external files,
     * the row shows it on the device, and a tap then opens it with its type.
     */
    @Test
    public void tapDownloadsACloudDocumentAndATapOnTheDeviceCopyOpensIt() throws Exception {
        byte[] bytes = "%PDF-1.4 memo".getBytes(StandardCharsets.UTF_8);
        Application app = Host.start(true);
        Host.settle(2000);
        String id = Library.addCloudFile("memo.pdf", bytes);
        List<DownloadStateChangeEvent> events = Library.recordStates(id);
        Activity library = Host.launch().get();
        Host.settle(2000);

        Ui.tapRow(library, "memo");
        // The download is placed under the external files folder, in a folder named after the
        // document id.
        File file = new File(app.getExternalFilesDir(null), id + "/memo.pdf");
        assertTrue(Host.waitFor(() -> Ui.rowTexts(library, "memo").contains("On device"), 10000));
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        assertEquals(DocumentLocation.CLOUD_DEVICE, DatabaseImpl.getInstance().getDocumentLocation(id));
        List<DownloadState> states = new ArrayList<>();
        events.forEach(event -> states.add(event.getState()));
        // The whole sequence is compared, so a missing, extra or reordered state fails the test.
        assertEquals(asList(DownloadState.STARTING, DownloadState.PENDING, DownloadState.RUNNING, DownloadState.IDLE), states);

        Ui.tapRow(library, "memo");
        // The lambda cannot assign a local variable, so a one-element array holds the intent it
        // finds.
        Intent[] open = new Intent[1];
        assertTrue(Host.waitFor(() -> (open[0] = Host.nextStartedActivity()) != null, 5000));
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        assertEquals(Uri.fromFile(file), open[0].getData());
        // The intent carries the file's own URI and the PDF MIME type, so a viewer is chosen by
        // type.
        assertEquals("application/pdf", open[0].getType());
    }
}
