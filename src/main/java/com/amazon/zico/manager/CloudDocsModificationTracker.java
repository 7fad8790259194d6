/*
 * Watches locally downloaded Cloud Drive documents and starts an upload when one is rewritten on
 * disk. rebind stops and clears all observers, re-registers for removal and download-state events,
 * and binds an observer for each downloaded document in the IDLE state. After that, an IDLE
 * download event adds an observer and a removal to cloud-only drops one, all keyed by object id in
 * one map. An observer reacts to a write-close or move onto its exact file by calling doSaveback,
 * which uploads only when the file is newer than the stored date.
 */
package com.amazon.zico.manager;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;
import android.text.TextUtils;

import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.clouddrive.task.DeleteLocalDocumentThread;
import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.event.DocumentRemoveEvent;
import com.amazon.zico.event.DownloadStateChangeEvent;
import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;

import dagger.Lazy;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;

@Singleton
public class CloudDocsModificationTracker extends AbstractManager
        implements DeleteLocalDocumentThread.DocumentRemoveEventListener,
        DocsDownloadManager.DownloadStateStateListener {
    private static final Logger LOG = LogUtil.getLogger(CloudDocsModificationTracker.class);

    @Inject
    Lazy<DocsDownloadManager> downloadManager;

    /**
     * One observer per object id: bindObserver checks it to avoid watching a file twice,
     * onDocumentRemoved removes from it, and rebind empties it.
     */
    private final ConcurrentHashMap<String /* objectId */, CloudFileObserver> observerByObjectId = new ConcurrentHashMap<>();

    private final Context context;

    @Inject
    public CloudDocsModificationTracker(Context context) {
        this.context = context;
    }

    /**
     * Observers are stopped before the map is cleared so that no discarded observer keeps firing
     * save-backs.
     */
    public void rebind() {
        LOG.trace("Rebinding observers!");
        for (FileObserver o : observerByObjectId.values()) {
            o.stopWatching();
        }
        observerByObjectId.clear();

        ZicoEventDispatcher ed = ZicoEventDispatcher.getInstance();

        // Listeners are removed before being added again so that calling rebind more than once
        // does not leave an earlier registration alongside the new one.
        ed.removeDocumentRemoveEventListener(this);
        ed.removeDownloadStateListener(this);

        ed.addDocumentRemoveEventListener(this);
        ed.addDownloadStateListener(this);

        bindObservers();
    }

    /**
     * Synchronized so the check for an existing observer and the put below happen together;
     * otherwise two events for the same id could each create and start an observer.
     */
    private synchronized void bindObserver(String objectId, String path) {
        LOG.trace("bindObserver: object-id: {}, path: {}", objectId, path);

        if (observerByObjectId.get(objectId) != null) {
            LOG.trace("bindObserver: already bound. Ignoring. id: {}", objectId);
            return;
        }

        if (TextUtils.isEmpty(path)) {
            LOG.trace("bindObserver: path is empty! Ignoring, id {}", objectId);
            return;
        }

        // A missing file is skipped with no retry, and the object is bound only when a later IDLE
        // download event or rebind finds the file.
        File file = new File(path);
        if (!file.exists()) {
            LOG.trace("bindObserver: file not exists. Ignoring. id: {}, path:{}", objectId, file);
            return;
        }

        CloudFileObserver observer = new CloudFileObserver(objectId, file);
        observer.startWatching();
        observerByObjectId.put(objectId, observer);
    }

    private void bindObservers() {
        List<DocumentsRow> rows = DatabaseImpl.getInstance().getDownloadedCloudDriveDocuments();
        for (DocumentsRow row : rows) {
            // Documents in any state other than IDLE are skipped here, and a later IDLE event in
            // onDownloadStateChanged may bind them.
            if (downloadManager.get().getDownloadState(row.objectId) == DownloadState.IDLE) {
                if (TextUtils.isEmpty(row.localPath)) {
                    LOG.warn("Local path is empty! Object id: {}", row.objectId);
                    continue;
                }

                bindObserver(row.objectId, row.localPath);
            }
        }
    }

    @Override
    public void onDownloadStateChanged(DownloadStateChangeEvent info) {
        // Binds only after an error-free change to IDLE with a known file path, and never for
        // object ids the CMS adapter marks as reader-app objects.
        if (info.getState() == DownloadState.IDLE
                && !info.hasError()
                && info.getFilePath() != null &&
                !LegacyCmsAdapter.isReaderAppObjectId(info.getObjectId())) {
            bindObserver(info.getObjectId(), info.getFilePath());
        }
    }

    @Override
    public void onDocumentRemoved(DocumentRemoveEvent e) {
        // The observer is dropped when the document has no new location or only a cloud-only one,
        // so a document still stored locally keeps its observer.
        if (e.getNewLocation() == null || e.getNewLocation().isCloudOnly()) {
            CloudFileObserver o = observerByObjectId.remove(e.getObjectId());
            if (o != null) {
                LOG.trace("unbind observer! id: {}", o.objectId);
                o.stopWatching();
            }
        }
    }

    private void doSaveback(File file, String objectId) {
        DocumentsRow row = DatabaseImpl.getInstance().getDocument(objectId);
        if (row == null) {
            LOG.debug("DB record not found, ignoring. id: {}", objectId);
            return;
        }

        // Uploads only when the file is strictly newer than the date recorded below at the last
        // save-back: 1000 ms against 900 ms uploads, equal times are ignored.
        if (file.lastModified() > DatabaseImpl.getInstance().getLocalModifiedDate(objectId)) {
            // The stored date is updated before the upload starts, so a second event for the same
            // write sees equal times and is ignored.
            DatabaseImpl.getInstance().updateLocalModifiedDate(objectId, new Date(file.lastModified()));

            Intent uploadIntent = IntentFactory.newUploadIntent(context, objectId);
            LOG.debug("Object " + objectId + " updated; saving back to Cloud Drive");
            context.startService(uploadIntent);
            MetricsUtil.incrementMetricCount("SaveBackAttempt");
        } else {
            LOG.warn("False alert! Object: {} not updated since last download/update", objectId);
        }
    }

   class CloudFileObserver extends FileObserver {
       private final String objectId;
       private final File monitoredFile;

       public CloudFileObserver(String objectId, File file) {
           // FileObserver watches the parent directory and reports events for
           // every file in it, so events are filtered in onEvent
           super(file.getParent(), FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE);
           this.objectId = objectId;
           this.monitoredFile = file;
       }

       @Override
       public void onEvent(int event, String path) {
           // Events with no file name, such as those about the watched directory itself, are
           // ignored.
           if (path == null) {
               return;
           }
           if (monitoredFile.getParentFile() == null) {
               LOG.debug("WARN: getParentFile is null! f: {}", monitoredFile);
               return;
           }

           File changedFile = new File(monitoredFile.getParentFile(), path);
           // path is relative to the watched directory, so it is resolved against that directory
           // and compared with the monitored file; events for sibling files stop here.
           if (changedFile.equals(monitoredFile)) {
               if ((event & (FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO)) != 0) {
                   doSaveback(monitoredFile, objectId);
               }
           }
       }
   }

}
