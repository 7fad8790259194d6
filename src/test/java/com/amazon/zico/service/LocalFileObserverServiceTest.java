/*
 * Checks which device files the local-file observer service brings into the library, and how it
 * follows them afterwards. Four files are saved before start; only the PDF in downloads and the
 * document in Attachments may appear, each tagged with its source. Next, a new text file and an
 * open are pushed into the service's observers by hand, and a deletion goes through the file
 * system. The library and the opened row's last touch action are then checked. library() maps name
 * to source in a sorted map, so its string form does not depend on row order.
 */
package com.amazon.zico.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.FileObserver;

import com.amazon.zico.host.Host;
import com.amazon.zico.host.Library;
import com.amazon.zico.host.Ui;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocalFileObserverServiceTest {

    /**
     * J22: documents in the web-download and e-mail-attachment folders enter the library when the
     * app starts (other folders and other file types do not); files added, opened and removed
     * there are followed.
     */
    @Test
    public void downloadsAndAttachmentsEnterTheLibraryAndAreFollowed() throws Exception {
        // Kept so it can be deleted later, to exercise removal.
        File report = Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "report.pdf");
        // The mp3 shows that another file type in a watched folder is ignored, and other.pdf in
        // Documents shows that an unwatched folder is ignored.
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "song.mp3");
        Ui.saveToDevice("Attachments", "letter.docx");
        Ui.saveToDevice(Environment.DIRECTORY_DOCUMENTS, "other.pdf");

        Host.start(false);
        Host.settle(5000);
        assertEquals("{letter.docx=email_attachment, report.pdf=web_download}", library().toString());

        // The kernel's part: Robolectric's FileObserver reports deletions only, so the end of a
        // write and an open are delivered here as inotify would.
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "notes.txt");
        // The test relies on observer 0 watching downloads and observer 1 watching Attachments, as
        // ordered in the service's observers list.
        observer(0).onEvent(FileObserver.CLOSE_WRITE, "notes.txt");
        observer(1).onEvent(FileObserver.OPEN, "letter.docx");
        assertTrue(report.delete());
        // Robolectric's observer does report this deletion itself, so it is waited for rather than
        // delivered by hand.
        assertTrue(Host.waitFor(() -> !library().containsKey("report.pdf"), 5000));

        assertEquals("{letter.docx=email_attachment, notes.txt=web_download}", library().toString());
        // The OPEN event sent to observer 1 is what must set this row's last touch action to
        // opened.
        assertEquals(DocumentsRow.TOUCH_ACTION_OPENED, Library.row("letter.docx").lastTouchedAction);
    }

    private static Map<String, String> library() {
        // A TreeMap keeps names sorted, so the toString comparisons are order-stable.
        Map<String, String> names = new TreeMap<>();
        for (DocumentsRow row : DatabaseImpl.getInstance().getAllDocuments()) {
            names.put(row.name, row.source.getDbValue());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static FileObserver observer(int index) throws ReflectiveOperationException {
        // Reads the service's private observers field by reflection; renaming that field makes
        // this throw NoSuchFieldException.
        Field field = LocalFileObserverService.class.getDeclaredField("observers");
        field.setAccessible(true);
        return ((List<FileObserver>) field.get(Host.service(LocalFileObserverService.class))).get(index);
    }
}
