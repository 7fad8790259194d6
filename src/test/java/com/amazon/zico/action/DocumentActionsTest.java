/*
 * Builds DocumentActions from every action and asks each possible action whether it applies to a
 * selection, listing the names of those that do. The expected strings follow the order of
 * getPossibleActions, so reordering the actions fails these tests even when the same actions
 * apply.
 */
package com.amazon.zico.action;

import static org.junit.Assert.assertEquals;

import com.amazon.kor.demo.lib.DemoManager;
import com.amazon.zico.manager.DemoModeManager;
import com.amazon.zico.manager.impl.DocumentMetadataImpl;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentMetadata;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.model.Source;
import com.amazon.zico.persistence.DocumentsRow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Which actions the bulk-select bar offers for a selection (LibraryController keeps those that apply). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DocumentActionsTest {

    /**
     * Collaborators are null, because the tests call only getPossibleActions and appliesTo.
     */
    private final DocumentActions actions = new DocumentActions(new DeleteAction(null), new DownloadAction(null),
            new CancelDownloadAction(null), new AddToFavoritesAction(null), new EmailAction(null),
            new PrintAction(null, new DemoModeManager(null)), new UploadAction(null, null, null),
            new AddToCollectionsAction(null));

    /**
     * The demo flag is global, so it is reset after each test, even one that fails after turning
     * it on.
     */
    @After
    public void demoOff() {
        DemoManager.setDemo(false);
    }

    @Test
    public void oneDocumentGetsTheActionsItsPlaceAndStateAllow() {
        DocumentMetadata webPdf = doc("a.pdf", Source.WEB_DOWNLOAD, DocumentLocation.DEVICE, DownloadState.IDLE, false);
        // A device web PDF that is not a favorite gets every action except Download and
        // CancelDownload.
        assertEquals("[Delete, AddToFavorites, Email, Print, Upload, AddToCollections]", applicable(webPdf));
        // Being a favorite drops AddToFavorites, and with a cloud copy neither Upload nor Download
        // is offered.
        assertEquals("[Delete, Email, Print, AddToCollections]",
                applicable(doc("b.pdf", Source.CLOUD_FILE, DocumentLocation.CLOUD_DEVICE, DownloadState.IDLE, true)));
        // With no local path, Email and Print are missing and Download appears.
        assertEquals("[Delete, Download, AddToFavorites, AddToCollections]",
                applicable(doc("c.txt", Source.CLOUD_FILE, DocumentLocation.CLOUD, DownloadState.IDLE, false)));
        // While downloading, CancelDownload takes the place of Delete and Download.
        assertEquals("[CancelDownload, AddToFavorites, AddToCollections]",
                applicable(doc("d.txt", Source.CLOUD_FILE, DocumentLocation.CLOUD, DownloadState.RUNNING, false)));
        // Compared with the web PDF, this reader document has no Print or Upload.
        assertEquals("[Delete, AddToFavorites, Email, AddToCollections]",
                applicable(doc("e.txt", Source.READER_PDOC, DocumentLocation.DEVICE, DownloadState.IDLE, false)));
        // A folder gets no action at all.
        assertEquals("[]", applicable(doc("f", Source.CLOUD_FOLDER, DocumentLocation.CLOUD, DownloadState.IDLE, false)));
        DemoManager.setDemo(true);
        // In demo mode the same web PDF loses only Print.
        assertEquals("[Delete, AddToFavorites, Email, Upload, AddToCollections]", applicable(webPdf));
    }

    @Test
    public void severalDocumentsGetWhatAppliesToEachAndNoSingleDocumentAction() {
        DocumentMetadata webPdf = doc("a.pdf", Source.WEB_DOWNLOAD, DocumentLocation.DEVICE, DownloadState.IDLE, false);
        // Two device documents keep the actions both allow, minus Print and AddToCollections,
        // which apply only to one document.
        assertEquals("[Delete, AddToFavorites, Email, Upload]", applicable(webPdf,
                doc("b.docx", Source.EMAIL_ATTACHMENT, DocumentLocation.DEVICE, DownloadState.IDLE, false)));
        // A cloud-only document in the selection leaves just Delete and AddToFavorites.
        assertEquals("[Delete, AddToFavorites]", applicable(webPdf,
                doc("c.txt", Source.CLOUD_FILE, DocumentLocation.CLOUD, DownloadState.IDLE, false)));
        assertEquals("[]", applicable());
    }

    /** A document as LegacyDocumentMetadataManager describes it; one on the device has its file. */
    private static DocumentMetadata doc(String name, Source source, DocumentLocation location, DownloadState state,
            boolean favorite) {
        File file = new File("/sdcard/Download", name);
        DocumentsRow row = new DocumentsRow(file, source, false);
        row.location = location;
        // A local path is set only when location.isDevice() is true, so a CLOUD row has none.
        return DocumentMetadataImpl.builder(row).setDownloadState(state).setIsFavorite(favorite)
                .setLocalPath(location.isDevice() ? file.getPath() : null).build();
    }

    private String applicable(DocumentMetadata... documents) {
        List<String> names = new ArrayList<>();
        for (DocumentAction action : actions.getPossibleActions()) {
            if (action.appliesTo(Arrays.asList(documents))) {
                // replace drops every "Action" in the simple name, so CancelDownloadAction becomes
                // CancelDownload.
                names.add(action.getClass().getSimpleName().replace("Action", ""));
            }
        }
        return names.toString();
    }
}
