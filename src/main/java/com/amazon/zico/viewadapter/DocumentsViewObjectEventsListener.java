/*
 * Forwards download, progress, removal and error-flag events from the shared ZicoEventDispatcher
 * to a DocumentsViewAdapter, and makes every adapter update on the main thread. Callers must
 * invoke register to start receiving events and unregister to stop them. Progress, removal and
 * error-flag callbacks post straight to a main-looper Handler. Download-state changes first read
 * the document's location from the Database on a background thread and choose a badge, then apply
 * both on the UI thread.
 */
package com.amazon.zico.viewadapter;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.task.DeleteLocalDocumentThread;
import com.amazon.zico.DocumentErrorFlagUpdateListener;
import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.event.DocumentRemoveEvent;
import com.amazon.zico.event.DownloadStateChangeEvent;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.model.DocumentBadge;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.util.LogUtil;

import org.slf4j.Logger;

/**
 * This class handles load/download events for documents shown by the adapter.
 */
public class DocumentsViewObjectEventsListener
        implements DeleteLocalDocumentThread.DocumentRemoveEventListener, DocumentErrorFlagUpdateListener,
        DocsDownloadManager.DownloadProgressListener, DocsDownloadManager.DownloadStateStateListener {

    private static final Logger LOG = LogUtil.getLogger(DocumentsViewObjectEventsListener.class);

    private DocumentsViewAdapter mAdapter;

    public DocumentsViewObjectEventsListener(DocumentsViewAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Adds this object to all four dispatcher listener lists. Pair it with unregister so the
     * dispatcher singleton stops holding this listener and, through it, the adapter.
     */
    void register() {
        LOG.trace("Registering DocumentsView listeners");

        ZicoEventDispatcher ed = ZicoEventDispatcher.getInstance();
        ed.addDownloadStateListener(this);
        ed.addDownloadProgressListener(this);
        ed.addDocumentRemoveEventListener(this);
        ed.addDocumentErrorFlagUpdateListener(this);
    }

    void unregister() {
        LOG.trace("Unregistering DocumentsView listeners");

        ZicoEventDispatcher ed = ZicoEventDispatcher.getInstance();
        ed.removeDownloadStateListener(this);
        ed.removeDownloadProgressListener(this);
        ed.removeDocumentRemoveEventListener(this);
        ed.removeDocumentErrorFlagUpdateListener(this);
    }
    
    @Override
    public void onDownloadProgressChanged(final String objectId, final int percent) {
        // Always executed on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setDownloadProgress(objectId, percent);
            }
        });
    }

    @Override
    public void onDownloadStateChanged(final DownloadStateChangeEvent info) {
        // Runs on the thread pool, so the database lookup stays off the UI thread. Tasks for
        // several state changes may run in parallel and finish in any order.
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute. AsyncTask makes the background
            // writes visible to the UI-thread callback.
            DocumentLocation location;
            DocumentBadge icon;

            @Override
            protected Void doInBackground(Void... params) {
                // Calculate the new document location
                location = Database.getInstance().getDocumentLocation(info.getObjectId());
                // For example, IDLE with an error for a document whose location is not on the
                // device gets Error. IDLE with no error there leaves icon null. PAUSED and every
                // other state get Cancel.
                if (info.getState() == DownloadState.IDLE) {
                    // A null location counts as on-device here, so the cloud view still shows
                    // OnDevice.
                    if (location == null || location.isDevice()) {
                        // The cloud view shows an "OnDevice" badge. The device view does not show any badge.
                        icon = mAdapter.isCloudView() ? DocumentBadge.OnDevice : null;
                    } else if (info.hasError()) {
                        icon = DocumentBadge.Error;
                    }
                } else if (info.getState() == DownloadState.PAUSED) {
                    icon = DocumentBadge.Cancel;
                } else {
                    icon = DocumentBadge.Cancel;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Always executed on the UI thread.
                mAdapter.updateDocumentLocation(info.getObjectId(), location, icon);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDocumentRemoved(final DocumentRemoveEvent e) {
        // Always executed on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Passing null as the badge clears the document's badge, and the event supplies
                // the new location.
                mAdapter.updateDocumentLocation(e.getObjectId(), e.getNewLocation(), null);
            }
        });
    }

    @Override
    public void onObjectErrorFlagChanged(final String objectId, final DocumentsError error) {
        // Always executed on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The None flag leaves the current badge unchanged. Every other error value maps
                // to the same Error badge.
                if (error == DocumentsError.None) {
                    // don't display okay state
                } else {
                    mAdapter.updateBadgeIcon(objectId, DocumentBadge.Error);
                }
            }
        });
    }

}
