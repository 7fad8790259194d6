/*
 * Declares per-document download control keyed by object id, with state and progress queries and
 * listener interfaces for progress and state changes; terminateAllActiveDownloads stops every
 * running download at once.
 */
package com.amazon.zico.manager;

import com.amazon.zico.event.DownloadStateChangeEvent;
import com.amazon.zico.model.DownloadState;

public interface DocsDownloadManager {
    interface DownloadProgressListener {
        void onDownloadProgressChanged(String objectId, int progress);
    }

    interface DownloadStateStateListener {
        void onDownloadStateChanged(DownloadStateChangeEvent info);
    }
    DownloadState getDownloadState(String objectId);
    int getProgress(String objectId);
    void startDownload(String objectId, boolean cacheLocally);
    void cancelDownload(String objectId);
    void terminateAllActiveDownloads();
}
