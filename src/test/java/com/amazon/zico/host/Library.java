/*
 * Puts documents into the app's library directly, doing what a sync or a download would do, so
 * tests need not wait for either. addCloudFile adds a file to Host.cloudDrive, parses its node
 * with the app's parser and passes it to sync, which writes it to the database through the
 * updater's callback, notifies the documents URI and settles. download writes a file under the
 * app's external files dir and records its path. row and recordStates read the results back.
 * Everything here goes through the application and database singletons, so Host.start must have
 * run first.
 */
package com.amazon.zico.host;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.event.DownloadStateChangeEvent;
import com.amazon.zico.manager.internal.CdsManagerParseUtil;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.service.DocumentsUpdaterService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/** The library's documents as the tests put them there: from the drive, downloaded, their download states. */
public final class Library {
    private Library() {
    }

    /** The drive's node of this file or folder, as the app parses it. */
    public static CloudDriveObjectInfo node(String cloudId) throws Exception {
        // Parses the drive's raw node the way the app parses drive responses, so the fields match
        // what a real sync would store.
        return CdsManagerParseUtil.parseObjectInfo(Host.cloudDrive.node(cloudId));
    }

    /**
     * Puts a file in the drive's root and stores its node as the sync does (the tests do not wait
     * for the sync's turn); returns the app's id of the document.
     */
    public static String addCloudFile(String name, byte[] bytes) throws Exception {
        // The file goes into the drive's root with a null fourth argument, and its parsed node is
        // then turned into the object a listing would give.
        CloudDriveObjectInfo info = node(Host.cloudDrive.addFile(name, Host.cloudDrive.rootId(), bytes, null));
        sync(CloudDriveObjectBuilder.createObject(info));
        return info.getObjectId();
    }

    /** A document as Cloud Drive lists it, of five bytes. */
    public static CloudDriveFile cloudFile(String id, String name) {
        CloudDriveFile file = new CloudDriveFile();
        file.setObjectId(id);
        file.setName(name);
        // The extension is the text after the last dot: Budget.xlsx gives xlsx and a.tar.gz gives
        // gz. A name with no dot gives the whole name, because lastIndexOf returns -1.
        file.setExtension(name.substring(name.lastIndexOf('.') + 1));
        file.setOriginalSource(Source.CLOUD_FILE);
        file.setSize(5);
        return file;
    }

    /**
     * What a sync does with the files Cloud Drive lists (DocumentsUpdaterService): the database
     * takes them, its callback sends them on to the CMS, the list is told.
     */
    public static void sync(CloudDriveObject... files) {
        // The callback is the updater service's own, so the CMS receives what a sync would send;
        // the third argument is an empty list.
        DatabaseImpl.getInstance().putCloudDriveDocObjects(Arrays.asList(files),
                new DocumentsUpdaterService.DbUpdateCallback(RuntimeEnvironment.getApplication()), Collections.emptyList());
        // Observers of the documents URI, such as the list, reload when this notification arrives.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
        Host.settle(3000);
    }

    /** A downloaded copy of a cloud document, as the download would leave it. */
    public static File download(String objectId, String name) throws IOException {
        return download(objectId, name, "hello".getBytes(StandardCharsets.UTF_8));
    }

    public static File download(String objectId, String name, byte[] content) throws IOException {
        // The copy lives at the external files dir, then the object id folder, then the name.
        // mkdirs creates the per-object folder, and Files.write replaces any existing file there.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), objectId + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        // Storing the absolute path in the database is what links the document's row to this file.
        DatabaseImpl.getInstance().setDocumentsLocalPath(objectId, file.getAbsolutePath());
        return file;
    }

    /** The library's row of the document with this name. */
    public static DocumentsRow row(String name) {
        // The first row whose name matches is returned; if none matches, the test fails with an
        // AssertionError.
        for (DocumentsRow row : DatabaseImpl.getInstance().getAllDocuments()) {
            if (row.name.equals(name)) {
                return row;
            }
        }
        throw new AssertionError("No row " + name);
    }

    /** The download states the app tells about the object, each change once. */
    public static List<DownloadStateChangeEvent> recordStates(final String objectId) {
        // A copy-on-write list, because the listener may add to it from another thread while the
        // test reads it; call this before the action whose states are wanted.
        final List<DownloadStateChangeEvent> events = new CopyOnWriteArrayList<>();
        ZicoEventDispatcher.getInstance().addDownloadStateListener(event -> {
            // An event is kept only if it is for this object and its state differs from the last
            // one kept: states A, A, B, A record A, B, A.
            if (objectId.equals(event.getObjectId())
                    && (events.isEmpty() || events.get(events.size() - 1).getState() != event.getState())) {
                events.add(event);
            }
        });
        return events;
    }
}
