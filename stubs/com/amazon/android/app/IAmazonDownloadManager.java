// Stand-in for the device download manager's API (system service "amazon_download"): the types
// the app calls. A working download manager implements this interface and is registered by the host.
package com.amazon.android.app;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface IAmazonDownloadManager {

    /** The download manager as a target of content-service verbs (e.g. download_pause). */
    Uri DOWNLOAD_MANAGER_URI = Uri.parse("content://com.amazon.android.app.downloadmanager");

    IQuery createQuery();

    ARequest createRequest(Uri uri);

    /**
     * Queues the request; the listener gets its download id, or an id of 0 or less when the
     * request was refused.
     */
    void enqueue(ARequest request, EnqueueListener listener);

    /**
     * Cancels and removes the downloads with these app download ids.
     *
     * @return the number of downloads removed
     */
    int removeByAppId(String[] appDownloadIds);

    /**
     * Cancels and removes the downloads with these download ids.
     *
     * @return the number of downloads removed
     */
    int remove(long[] downloadIds);

    /**
     * Registers the observer for state and progress updates.
     *
     * @param filterBySelf true to report only the calling app's downloads
     */
    void requestProgressUpdates(IDownloadObserver observer, boolean filterBySelf);

    /** A query over the download records. */
    interface IQuery {
        /** Limits the query to the calling app's downloads. */
        void setFilterBySelf();

        /** @return the matching records, or null when the query cannot run */
        ResultSet runQuery();
    }

    /** The records a query found, read with a cursor that starts before the first record. */
    interface ResultSet {
        boolean moveToFirst();

        boolean moveToNext();

        long getDownloadId();

        String getAppDownloadId();

        String getTitle();

        /** One of 1 (pending), 2 (running), 4 (paused), 8 (successful), 16 (failed). */
        int getTranslatedStatus();

        /** Why a download is paused or failed; 0 when there is no reason. */
        long getReason();

        long getDownloadedSize();

        long getTotalSize();

        String getDestinationFile();

        void close();
    }

    /** The status of a download: as in ResultSet.getTranslatedStatus and getReason. */
    interface IDownloadStatus {
        int getTranslatedStatus();

        long getReason();
    }

    /** The app's answer when the transfer starts: the real URL and extra request headers. */
    interface IOnDemandRequestUpdate {
        String getNewUrl();

        /** @return headers to add to the request, or null for none */
        List<Pair<String, String>> getAdditionalHeaders();
    }

    /** Receives state and progress updates of downloads. */
    interface IDownloadObserver {
        void onStateUpdate(long downloadId, String appDownloadId, IDownloadStatus status, long timeStamp);

        void onProgressUpdate(long downloadId, String appDownloadId, long currentBytes, long totalBytes,
                long timeStamp);
    }

    interface EnqueueListener {
        void onEnqueueDone(ARequest request, long downloadId);
    }

    /** A download request: it keeps what is set on it for the download manager to read. */
    class ARequest {
        private final Uri uri;
        private String appDownloadId;
        private String destinationFile;
        private String title;
        private boolean scanningByMediaScannerAllowed;
        private long requestFlags;
        private long type;
        private String cmsItemType;
        private String cmsItemId;
        private List<String> responseHeadersToNotify = new ArrayList<>();
        private Uri iconUri;

        public ARequest(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        public void setAppDownloadId(String appDownloadId) {
            this.appDownloadId = appDownloadId;
        }

        public String getAppDownloadId() {
            return appDownloadId;
        }

        /**
         * Puts the download at subPath under the app's external files directory of dirType (null
         * for the directory itself).
         *
         * @throws IllegalStateException when there is no external files directory
         */
        public void setDestinationInExternalFilesDir(Context context, String dirType, String subPath) {
            File dir = context.getExternalFilesDir(dirType);
            if (dir == null) {
                throw new IllegalStateException("No external files directory");
            }
            destinationFile = new File(dir, subPath).getAbsolutePath();
        }

        /** @return the absolute path of the file to download to, or null when not set */
        public String getDestinationFile() {
            return destinationFile;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void allowScanningByMediaScanner() {
            scanningByMediaScannerAllowed = true;
        }

        public boolean isScanningByMediaScannerAllowed() {
            return scanningByMediaScannerAllowed;
        }

        public void setRequestFlags(long requestFlags) {
            this.requestFlags = requestFlags;
        }

        public long getRequestFlags() {
            return requestFlags;
        }

        /** @param type 1 for a download the user asked for; 0 (the default) otherwise */
        public void setType(long type) {
            this.type = type;
        }

        public long getType() {
            return type;
        }

        /** Names the content-service item the download is for. */
        public void setCmsIdentity(String itemType, String itemId) {
            this.cmsItemType = itemType;
            this.cmsItemId = itemId;
        }

        public String getCmsItemType() {
            return cmsItemType;
        }

        public String getCmsItemId() {
            return cmsItemId;
        }

        /** Names the response headers to report to the app's callback service. */
        public void setResponseHeadersToNotify(List<String> headers) {
            this.responseHeadersToNotify = new ArrayList<>(headers);
        }

        public List<String> getResponseHeadersToNotify() {
            return new ArrayList<>(responseHeadersToNotify);
        }

        public void setIconUri(Uri iconUri) {
            this.iconUri = iconUri;
        }

        public Uri getIconUri() {
            return iconUri;
        }
    }
}
