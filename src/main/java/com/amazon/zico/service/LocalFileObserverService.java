/*
 * Keeps the documents table in step with two folders by two paths: a FileObserver per folder turns
 * single file events into row changes through DatabaseImpl, and each start command rescans both
 * folders on a pool thread and hands the full file list to setLocalFiles. Both paths end in
 * onDocumentsChanged, which splits the changes, counts new files in metrics, starts an
 * UpdateCmsThread and notifies DocumentsProvider's URI. The observers list is filled in onCreate,
 * copied by each start and emptied in onDestroy after watching stops.
 */
package com.amazon.zico.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileObserver;

import com.amazon.zico.model.Source;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.persistence.DocumentsRowChange;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.task.UpdateCmsThread;
import com.amazon.zico.util.FileUtil;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Keeps the web downloads and e-mail attachments in the documents database: watches their folders
 * while the service runs, and scans them on every start.
 *
 * Web downloads are the documents in Android's public download folder; e-mail attachments are the
 * documents in the "Attachments" folder of the external storage. Only supported, non-Kindle
 * documents are taken: Kindle formats reach the library through the reader app.
 */
public class LocalFileObserverService extends AbstractService {

    private static final Logger LOG = LogUtil.getLogger(LocalFileObserverService.class);

    private static final String EMAIL_ATTACHMENTS_DIRECTORY = "Attachments";

    /**
     * CLOSE_WRITE fires when a writer closes the file, so a file is added only once its writing
     * ends; MOVED_TO catches files moved or renamed into the folder.
     */
    private static final int ADD_EVENTS = FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO;
    /**
     * A file moved out counts as removed, like a deleted one; a rename inside the folder gives
     * MOVED_FROM for the old name and MOVED_TO for the new one.
     */
    private static final int REMOVE_EVENTS = FileObserver.DELETE | FileObserver.MOVED_FROM;
    /**
     * OPEN is watched only to mark the row as opened; it adds and removes nothing.
     */
    private static final int WATCHED_EVENTS = ADD_EVENTS | REMOVE_EVENTS | FileObserver.OPEN;

    @Inject
    DatabaseImpl database;

    private final List<LocalFileObserver> observers = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        observers.add(new LocalFileObserver(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Source.WEB_DOWNLOAD));
        observers.add(new LocalFileObserver(
                Environment.getExternalStoragePublicDirectory(EMAIL_ATTACHMENTS_DIRECTORY), Source.EMAIL_ATTACHMENT));
        for (LocalFileObserver observer : observers) {
            // A missing folder can't be watched, so it is made first.
            observer.directory.mkdirs();
            observer.startWatching();
        }
    }

    /**
     * Each start rescans the folders, for changes made while nothing was watching.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The background task scans a copy, so onDestroy clearing the list on the main thread
        // can't change it while it is iterated.
        final List<LocalFileObserver> toScan = new ArrayList<>(observers);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (LocalFileObserver observer : toScan) {
                    observer.scan();
                }
            }
        });
        // If the system kills the service it restarts it and calls onStartCommand again, which
        // rescans the folders.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (LocalFileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
        super.onDestroy();
    }

    /**
     * Sends the changed rows to the CMS and tells the documents list.
     */
    private void onDocumentsChanged(Source source, List<DocumentsRowChange> changes) {
        // CREATE and UPDATE rows both go to the CMS as updates, and only CREATE counts in the
        // metric: for changes [CREATE, UPDATE, DELETE], toUpdate holds 2 rows, toRemove 1, and the
        // metric grows by 1. Any other change type is dropped.
        final List<DocumentsRow> toUpdate = new ArrayList<>();
        final List<DocumentsRow> toRemove = new ArrayList<>();
        int created = 0;
        for (DocumentsRowChange change : changes) {
            switch (change.changeType) {
                case CREATE:
                    created++;
                    toUpdate.add(change.row);
                    break;
                case UPDATE:
                    toUpdate.add(change.row);
                    break;
                case DELETE:
                    toRemove.add(change.row);
                    break;
                default:
                    break;
            }
        }
        // With nothing to send, no thread starts and no notification goes out, so a scan that
        // finds the folder unchanged costs nothing more.
        if (toUpdate.isEmpty() && toRemove.isEmpty()) {
            return;
        }
        LOG.debug("{}: {} added or updated, {} removed", source, toUpdate.size(), toRemove.size());
        // Any source other than WEB_DOWNLOAD counts as an e-mail attachment.
        MetricsUtil.incrementMetricCount(
                source == Source.WEB_DOWNLOAD ? MetricsUtil.NEW_WEB_DOWNLOADS : MetricsUtil.NEW_EMAIL_ATTACHMENTS, created);
        // The CMS work runs on its own thread, so the file event or scan does not wait for it.
        new UpdateCmsThread(this, toUpdate, toRemove, Collections.<DocumentsRow>emptyList()).start();
        getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
    }

    /**
     * Watches one folder (not its subfolders) for the documents of one source.
     */
    private class LocalFileObserver extends FileObserver {

        final File directory;
        final Source source;

        LocalFileObserver(File directory, Source source) {
            // The path and event mask go to FileObserver; events outside WATCHED_EVENTS, such as
            // plain modifications, never reach onEvent.
            super(directory.getAbsolutePath(), WATCHED_EVENTS);
            this.directory = directory;
            this.source = source;
        }

        /**
         * Makes the rows of this source match the documents now in the folder.
         */
        void scan() {
            // Only top-level files that pass isDocument are listed; a null from listFiles, for a
            // missing or unreadable folder, leaves the list empty, and that empty list still goes
            // to setLocalFiles.
            final List<File> files = new ArrayList<>();
            final File[] children = directory.listFiles();
            if (children != null) {
                for (File file : children) {
                    if (isDocument(file)) {
                        files.add(file);
                    }
                }
            }
            onDocumentsChanged(source, database.setLocalFiles(files, source));
        }

        @Override
        public void onEvent(int event, String path) {
            // A null path is an event about the folder itself.
            if (path == null) {
                return;
            }
            final File file = new File(directory, path);
            // The name check comes before any database call, so unsupported files cost no database
            // work.
            if (!FileUtil.isSupportedDocument(file.getName())) {
                return;
            }
            DocumentsRowChange change = null;
            // The add bits are tested first, so a mask carrying both add and remove bits is
            // handled as an add.
            if ((event & ADD_EVENTS) != 0) {
                // By the time the event is handled the path may be gone or be a folder; then
                // nothing is added.
                if (file.isFile()) {
                    change = database.addLocalFile(file, source);
                }
            } else if ((event & REMOVE_EVENTS) != 0) {
                // No isFile check here, since the file has already left the folder.
                change = database.removeLocalFile(file);
            } else if ((event & FileObserver.OPEN) != 0) {
                change = database.touchLocalFile(file, source, DocumentsRow.TOUCH_ACTION_OPENED);
            }
            // An event that matched no branch, or a null from the database call, sends nothing.
            if (change != null) {
                onDocumentsChanged(source, Collections.singletonList(change));
            }
        }

        private boolean isDocument(File file) {
            return file.isFile() && FileUtil.isSupportedDocument(file.getName());
        }
    }
}
