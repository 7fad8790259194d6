package com.amazon.zico;

import android.os.AsyncTask;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.android.app.IAmzCallbackService;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.manager.DocsDownloadManagerImpl;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.util.LogUtil;

import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Implements callbacks from DDM to Docs app: querying "getUpdatedRequest", notification of
 * "onDownloadComplete" and "onHeadersAvailable".
 */
public class AmzCallbackService extends IAmzCallbackService {

    private static final Logger LOG = LogUtil.getLogger(AmzCallbackService.class);

    /**
     * Query for updated request.
     *
     * @param id the DDM download ID
     * @param objectId The ObjectID of the object to see if the request was updated.
     * @return The updated IOnDemandRequestUpdate if an update is available, null otherwise.
     */
    @Override
    public IAmazonDownloadManager.IOnDemandRequestUpdate getUpdatedRequest(long id, String objectId) {
        LOG.trace("(DDM)getUpdatedRequest: id={}, objectId={}", id, objectId);
        // This cast requires the application's download manager to be a DocsDownloadManagerImpl;
        // any other type throws ClassCastException here.
        DocsDownloadManagerImpl docsDownloadManager =
                (DocsDownloadManagerImpl) LegacyZicoApplication.getDownloadManager();
        return docsDownloadManager.getUpdatedRequest(id, objectId);
    }

    /**
     * Notification that a download completed.
     *
     * @param id the DDM download ID
     * @param objectId The ObjectID of the object that has completed.
     * @param downloadStatus DDM status, indicating SUCCESS or FAILURE.
     * @param downloadedFilePath The full file path where the file was downloaded.
     */
    @Override
    public void onDownloadComplete(long id, String objectId, IAmazonDownloadManager.IDownloadStatus downloadStatus,
                                   String downloadedFilePath, long totalDownloaded) {
        LOG.trace("(DDM)onDownloadComplete: id={}, objectId={}", id, objectId);
        DocsDownloadManagerImpl docsDownloadManager =
                (DocsDownloadManagerImpl)LegacyZicoApplication.getDownloadManager();
        docsDownloadManager.onDownloadComplete(id, objectId, downloadStatus, downloadedFilePath);
    }

    @Override
    public void onHeadersAvailable(final long downloadId, final String objectId, final Map<String, String> headers) {
        LOG.trace("(DDM)onHeadersAvailable: id={}, objectId={}, headers={}", downloadId + "", objectId, Arrays.toString(headers.entrySet().toArray()));
        // Only Content-Length is acted on; headers without it are just logged.
        if(headers.containsKey("Content-Length")) {
            // The database and CMS work runs on the shared thread pool so that it does not hold up
            // the thread delivering this callback.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    LOG.debug("Content-Length : {} Updating CMS with this value", headers.get("Content-Length"));
                    long value = Long.parseLong(headers.get("Content-Length"));
                    // The size is stored before the row is fetched, and that fetched row is what
                    // goes to the CMS. When no row exists the CMS update is skipped.
                    DatabaseImpl.getInstance().setDocSize(objectId, value);
                    DocumentsRow row = DatabaseImpl.getInstance().getDocument(objectId);
                    if(row == null) {
                        LOG.warn("Could not find Database entry for CloudDrive Object ID: " + objectId);
                        return null;
                    }
                    // AmzCallbackService.this is the service instance, because a bare this here
                    // would be the AsyncTask.
                    LegacyZicoApplication.from(AmzCallbackService.this).createCmsAdapter().updateItemInCms(row);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
