// Stand-in for the device download manager's callback service base: the app's service extends it,
// and the download manager calls it through the binder that onBind returns.
package com.amazon.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Map;

public abstract class IAmzCallbackService extends Service {

    /** Handed to the download manager when it binds: a local binder giving it the service. */
    public class CallbackBinder extends Binder {
        public IAmzCallbackService getService() {
            return IAmzCallbackService.this;
        }
    }

    private final IBinder binder = new CallbackBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Asked when the transfer of a download starts.
     *
     * @return the updated request, or null to keep the request as it is
     */
    public abstract IAmazonDownloadManager.IOnDemandRequestUpdate getUpdatedRequest(long downloadId,
            String appDownloadId);

    /** Told when a download ended, successfully or not. */
    public abstract void onDownloadComplete(long downloadId, String appDownloadId,
            IAmazonDownloadManager.IDownloadStatus status, String downloadedFilePath, long totalDownloaded);

    /** Told the response headers that the request named in setResponseHeadersToNotify. */
    public abstract void onHeadersAvailable(long downloadId, String appDownloadId, Map<String, String> headers);
}
