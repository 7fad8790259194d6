/*
 * Tracks document downloads through two backends. Objects accepted by isReaderAppObjectId are
 * handed to another package by service intent and followed through CMS broadcasts in
 * activeCmsDownloads; all other objects are enqueued in the ADM download service and followed in
 * activeDownloads through a progress observer. startDownload marks an object STARTING in
 * startRequests and enqueues a request with a placeholder URL, and getUpdatedRequest later
 * supplies the real link from cloudDriveManager. ADM state and progress callbacks update the
 * entry, write outcomes to the database, refresh the CMS item and fire events on
 * ZicoEventDispatcher. getDownloadState merges the three maps into one answer, and a periodic
 * resync drops entries ADM no longer lists.
 */
package com.amazon.zico.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Pair;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.clouddrive.cms.AbstractCmsCallback;
import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.consumer.CMSBroadcastParser;
import com.amazon.kindle.cms.api.consumer.CMSContentProvider;
import com.amazon.zico.Constants;
import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.event.DownloadStateChangeEvent;
import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.model.Icon;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.util.DownloadManagerUtils;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;
import com.amazon.zico.util.StrictModeUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;

/**
 * Zico-specific download manager, wraps ADM and CMS
 */
@Singleton
public class DocsDownloadManagerImpl implements DocsDownloadManager {
    private static final Logger LOG = LogUtil.getLogger(DocsDownloadManagerImpl.class);

    /**
     * How long an entry in startRequests counts as STARTING; isStarting discards it once
     * requestTime plus this lies before now, e.g. a request at t=1000 still counts at t=11000 and
     * expires after that.
     */
    public static final long DOWNLOAD_START_TIMEOUT_MILLISECONDS = 10000;
    /**
     * Minimum gap between two ADM resyncs in cleanupExpiredDownloads.
     */
    public static final long DOWNLOADS_SYNC_TIMEOUT_MILLISECONDS = 60000;
    /**
     * Earliest wall-clock time for the next resync, set after the startup query and after each
     * resync; it stays zero if the startup query returns no result set, so the first state
     * callback then resyncs at once.
     */
    private long nextAdmSyncTime;

    /**
     * Response header that ADM is asked to report for every request built in startDownload.
     */
    public static final String CONTENT_LENGTH_RESPONSE_HEADER = "Content-Length";

    /**
     * Enqueued in place of the real link; getNewUrl also returns it whenever no real URL can be
     * produced.
     */
    public static final String PLACEHOLDER_URL = "http://call-me-again-latter.placeholder.url";

    /**
     * Pending start of an object, kept from startDownload until ADM reports a state, the enqueue
     * fails, or the timeout passes.
     */
    static class StartDownloadRequest {
        final String objectId;
        final long requestTime;

        StartDownloadRequest(String id, long time) {
            objectId = id;
            requestTime = time;
        }
    }
    /**
     * Always accessed inside a block synchronized on the map itself, because callers, background
     * tasks and ADM callbacks all read and change it.
     */
    private final Map<String, StartDownloadRequest> startRequests = new HashMap<>();

    /**
     * Local mirror of one ADM download, keyed by objectId in activeDownloads; filled from the
     * startup ADM query or by startDownload, then updated by observer callbacks.
     */
    static class DownloadEntry {
        final String objectId;
        String cloudDriveFileName;
        long downloadId;
        int admStatus;
        long admReason;
        long currentBytes;
        long totalBytes;
        String downloadFilePath;
        String downloadSubPath;
        String downloadDirType;

        DownloadEntry(String id) {
            this.objectId = id;
        }

        /**
         * Integer percentage, truncated, and zero while totalBytes is unknown (0); e.g. 512 of
         * 2048 bytes gives 51200/2048 = 25. It is synchronized with setProgress so both counts are
         * read as a pair.
         */
        synchronized int getProgress() {
            return (int) (totalBytes != 0 ? (currentBytes * 100)/totalBytes : 0);
        }

        synchronized void setProgress(long currentBytes, long totalBytes) {
            this.currentBytes = currentBytes;
            this.totalBytes = totalBytes;
        }

        @Override
        public String toString() {
            // Compact form used in debug logs, with the ADM status rendered as text.
            return String.format("DE[name='%s',oId='%s',dId=%d,st=%s,cb=%d,tb=%d]",
                    cloudDriveFileName, objectId,
                    downloadId,
                    DownloadManagerUtils.admStateToString(admStatus),
                    currentBytes, totalBytes);
        }

        /**
         * Assigns download location inside the given directory
         */
        public void assignDownloadLocation(File downloadDir) {
            // The name comes from the document row and may hold separators or '..' segments; a
            // name that resolves outside downloadDir throws, and startDownload catches that and
            // reverts the object to IDLE.
            File downloadFile = new File(downloadDir, cloudDriveFileName);
            if (!isWithinDir(downloadDir, downloadFile)) {
                throw new IllegalArgumentException("Invalid download file name: " + cloudDriveFileName);
            }
            this.downloadFilePath = downloadFile.getAbsolutePath();

            // downloadSubPath represents path relative to external file dir of this app
            this.downloadSubPath = downloadDir.getName() + "/" + cloudDriveFileName;
            // The null directory type and the sub path are passed together to
            // setDestinationInExternalFilesDir; the sub path uses only the directory's last name
            // segment, which matches the per-object folder that createOrReuseDownloadDir makes
            // directly under the external files dir.
            this.downloadDirType = null;
        }

        /**
         * Canonical paths resolve '..' and symlinks, and the trailing separator stops a sibling
         * such as 'dir2/x' from matching the prefix 'dir'. Any IOException counts as outside, so
         * the name is rejected.
         */
        private static boolean isWithinDir(File dir, File file) {
            try {
                String dirPath = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(dirPath);
            } catch (IOException e) {
                return false;
            }
        }
    }
    /**
     * A concurrent map, because callers, pool threads and ADM observer callbacks read and change
     * it without a shared lock.
     */
    private final Map<String, DownloadEntry> activeDownloads = new ConcurrentHashMap<>();

    /**
     * Latest CMS broadcast for an object handled by the other package; only progress and location
     * are read, by getProgress and getDownloadState.
     */
    static class CmsDownloadEntry {
        String objectId;
        int progress;
        ItemLocation location;

        CmsDownloadEntry(String id, int progress, ItemLocation location) {
            this.objectId = id;
            this.progress = progress;
            this.location = location;
        }
    }
    /**
     * Holds only objects whose last broadcast mapped to a non-IDLE state; CmsBroadcastHandler
     * removes an object once it maps to IDLE.
     */
    private final Map<String, CmsDownloadEntry> activeCmsDownloads = new ConcurrentHashMap<>();

    private final IAmazonDownloadManager amazonDm;
    private final CloudDriveManager cloudDriveManager;

    /**
     * Registers with CMS so that download_pause and download_resume verbs for document items are
     * redirected to the ADM URI, then binds the download service, starts the asynchronous reload
     * of ADM downloads and starts listening for CMS broadcasts. CMS failures are only logged, but
     * a missing download service aborts construction.
     */
    @Inject
    DocsDownloadManagerImpl(Context context, CloudDriveManager cloudDriveManager) {
        try {
            CMSApi.instance(context).connect(new AbstractCmsCallback() {
                @Override
                public void onConnect(CMSServer cmsServer) {
                    try {
                        cmsServer.redirectVerbs(Constants.SOURCE_URI,
                                Arrays.asList(Uri.parse(CMSContentProvider.DOC_ITEM_TYPE)),
                                Arrays.asList("download_pause", "download_resume"),
                                IAmazonDownloadManager.DOWNLOAD_MANAGER_URI, null);
                        LOG.trace("(DDM)Successfully registered 'redirectVerbs' in CMS");
                    } catch (CommunicationException e) {
                        LOG.debug("(DDM)Failed to initialize CMS -> ADM redirect!", e);
                    } catch (NoSuchFieldError err) {
                        // Caught as an Error so that a CMS library lacking a referenced field does
                        // not crash the callback; the redirect is then simply not registered.
                        LOG.error("NoSuchFieldError: {}", err);
                    }
                }
            });
        } catch (CommunicationException e) {
            LOG.error("(DDM) Failed to initialize CMS->ADM redirect!", e);
        }

        this.cloudDriveManager = cloudDriveManager;
        // Looked up by service name; a null result throws IllegalStateException, so the injection
        // of this singleton fails.
        this.amazonDm = (IAmazonDownloadManager) context.getSystemService("amazon_download");
        if(this.amazonDm == null) {
            throw new IllegalStateException("Can't find amazon_download service");
        }

        // Must run after amazonDm is set, since the background task queries it immediately.
        initActiveDownloads();

        // Broadcast parsing is delegated to CmsBroadcastHandler, which keeps activeCmsDownloads
        // current.
        CmsDownloadReceiver cmsProgressReceiver = new CmsDownloadReceiver(new CMSBroadcastParser(new CmsBroadcastHandler()));
        cmsProgressReceiver.start(context);
    }

    /**
     * Rebuilds activeDownloads on a pool thread from the downloads ADM holds for this app, firing
     * a progress event for each non-IDLE one and a state event for each, so listeners see
     * downloads that outlived a restart. The observer is registered only after the query, so its
     * callbacks find the reloaded entries.
     */
    private void initActiveDownloads() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                IAmazonDownloadManager.IQuery query = amazonDm.createQuery();
                query.setFilterBySelf();
                IAmazonDownloadManager.ResultSet rs = query.runQuery();
                if (rs != null) {
                    try {
                        while (rs.moveToNext()) {
                            int dmStatus = rs.getTranslatedStatus();
                            DownloadState state = DownloadManagerUtils.convertAdmStateToDownloadState(dmStatus);
                            // The ADM app download id is the objectId that startDownload stored
                            // with setAppDownloadId, so each entry maps back to its document.
                            DownloadEntry de = new DownloadEntry(rs.getAppDownloadId());
                            de.cloudDriveFileName = rs.getTitle();
                            de.downloadId = rs.getDownloadId();
                            de.admStatus = dmStatus;
                            de.admReason = rs.getReason();
                            de.currentBytes = rs.getDownloadedSize();
                            de.totalBytes = rs.getTotalSize();
                            de.downloadFilePath = rs.getDestinationFile();
                            activeDownloads.put(de.objectId, de);

                            LOG.debug("(DDM)Found active download at startup: {}", de);

                            ZicoEventDispatcher ed = ZicoEventDispatcher.getInstance();
                            if(state != DownloadState.IDLE) {
                                ed.fireDownloadProgressChangeEvent(de.objectId, de.getProgress());
                            }
                            DocumentsError error =
                                    DownloadManagerUtils.admReasonToDocumentError(de.admReason);
                            // The state is recomputed through getDownloadState rather than taken
                            // from state, so a pending STARTING request for the same object takes
                            // precedence.
                            DownloadState downloadState = getDownloadState(de.objectId);
                            DownloadStateChangeEvent stateInfo =
                                    new DownloadStateChangeEvent(de.objectId, de.downloadFilePath, downloadState, error);
                            ed.fireDownloadStateChangeEvent(stateInfo);
                        }
                    }
                    finally {
                        // Set in finally, so the first resync waits a full interval even if
                        // reading the rows throws.
                        nextAdmSyncTime = System.currentTimeMillis() +
                                DOWNLOADS_SYNC_TIMEOUT_MILLISECONDS;
                        rs.close();
                    }
                }

                // start observing ADM
                amazonDm.requestProgressUpdates(new DownloadObserver(), true);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs cheap checks on the caller's thread, marks the object STARTING and fires that event,
     * then does the database, storage and enqueue work on a pool thread. Each path that never
     * reaches enqueue reverts the object to IDLE in the finally block; a refusal reported later by
     * ADM does the same in onEnqueueDone.
     */
    @Override
    public void startDownload(final String objectId, boolean userInitiatedDownload) {
        if (objectId == null) {
            LOG.warn("(DDM)No objectId in download request, ignoring");
            return;
        }

        // These objects are downloaded by another package: only a service intent is sent here, and
        // progress comes back through CMS broadcasts.
        if (LegacyCmsAdapter.isReaderAppObjectId(objectId)) {
            MetricsUtil.incrementMetricCount("DownloadKindleDocumentToDevice");

            Intent downloadIntent = new Intent();
            downloadIntent.setAction("com.amazon.kindle.action.DOWNLOAD");
            downloadIntent.setPackage(Constants.READER_APP_PACKAGE);
            downloadIntent.putExtra("bookId", objectId);
            LegacyZicoApplication.getInstance().startService(downloadIntent);
            return;
        }

        // Rejects duplicates: any state other than IDLE, a pending STARTING request included,
        // means a download is already tracked.
        if(getDownloadState(objectId) != DownloadState.IDLE) {
            LOG.debug("(DDM)startDownload: Object download is already running, objectId : {}, skipping request...", objectId);
            return;
        }

        // Marked before the task runs, so a second call in the meantime is rejected by the check
        // above.
        addToStarting(objectId);

        MetricsUtil.incrementMetricCount("DownloadCloudDocumentToDevice");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                boolean enqueued = false;
                try {
                    // download manager may've loaded this entry already
                    DownloadState downloadState = getDownloadState(objectId);
                    // STARTING is accepted because this same call set it; any ADM-backed state
                    // means the startup reload or an earlier request already owns the object.
                    if ( (downloadState != DownloadState.IDLE) && (downloadState != DownloadState.STARTING) ) {
                        LOG.warn("(DDM)startDownload: Object is already downloading, objectId : {}, skipping request...", objectId);
                        return null;
                    }

                    DatabaseImpl db = DatabaseImpl.getInstance();
                    DocumentsRow documentRow = db.getDocument(objectId);
                    if(documentRow == null) {
                        LOG.warn("(DDM)startDownload: Object not found in database, objectId : {}, skipping request...", objectId);
                        // A missing row is recorded as an error on the object, and the finally
                        // block then reverts it to IDLE and refreshes CMS.
                        db.setDocumentsError(objectId, DocumentsError.ObjectDownloadRecycled);
                        return null;
                    }

                    if (documentRow.isDevice()) {
                        LOG.warn("(DDM)startDownload: Object is already on device, ignoring request, objectId : {}, skipping request...", objectId);
                        // Clears any error left by earlier failed attempts.
                        db.clearDocumentsError(objectId);
                        return null;
                    }

                    // make sure media state is correct
                    String mediaState = Environment.getExternalStorageState();
                    // Only MEDIA_MOUNTED passes; any other state, read-only included, is recorded
                    // as a storage error.
                    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(mediaState) ||
                            !Environment.MEDIA_MOUNTED.equals(mediaState)) {
                        LOG.warn("(DDM)startDownload: Illegal media storage state {} : skipping request for {}", mediaState, objectId);
                        db.setDocumentsError(objectId, DocumentsError.StorageError);
                        return null;
                    }

                    // the real URL is supplied later through getUpdatedRequest
                    String downloadUrlString = PLACEHOLDER_URL;
                    if (downloadUrlString == null) {
                        LOG.warn("(DDM)startDownload: Failed to get valid Uri for object {}, skipping request...", objectId);
                        db.setDocumentsError(objectId, DocumentsError.Unknown);
                        return null;
                    }

                    Uri cloudDriveUri = Uri.parse(downloadUrlString);
                    // The entry is built before enqueuing but becomes visible in activeDownloads
                    // only once onEnqueueDone supplies a positive download id.
                    DownloadEntry downloadEntry = new DownloadEntry(objectId);
                    downloadEntry.cloudDriveFileName = documentRow.name;

                    // Each object downloads into its own directory, named after its objectId,
                    // under the external files dir; null means creation or reuse failed.
                    File objectDir = createOrReuseDownloadDir(downloadEntry.objectId);
                    if(objectDir == null) {
                        LOG.warn("(DDM)startDownload: Failed to assign download location {}, skipping request...", objectId);
                        return null;
                    }
                    // Throws if the file name escapes objectDir; the catch below logs it and the
                    // finally block reverts the object.
                    downloadEntry.assignDownloadLocation(objectDir);

                    LOG.debug("(DDM)startDownload: Enqueuing object for download, objectId: {}, url: {}, path: {} ",
                            objectId, cloudDriveUri, downloadEntry.downloadFilePath);
                    IAmazonDownloadManager.ARequest request = amazonDm.createRequest(cloudDriveUri);
                    // Storing the objectId as app download id lets ADM callbacks report it back as
                    // objectId and lets cancelDownload remove the download by the same id.
                    request.setAppDownloadId(objectId);
                    request.setDestinationInExternalFilesDir(LegacyZicoApplication.getInstance(),
                            downloadEntry.downloadDirType, downloadEntry.downloadSubPath);
                    request.setTitle(downloadEntry.cloudDriveFileName);
                    request.allowScanningByMediaScanner();
                    request.setRequestFlags(9L);

                    if (userInitiatedDownload) {
                        request.setType(1L);
                    }
                    // Identifies the download by the document's CMS id under the document item
                    // type, the same type used for the verb redirect in the constructor.
                    request.setCmsIdentity(CMSContentProvider.DOC_ITEM_TYPE, documentRow.getCmsId());
                    ArrayList<String> requestedResponseHeaders = new ArrayList<>();
                    requestedResponseHeaders.add(CONTENT_LENGTH_RESPONSE_HEADER);
                    request.setResponseHeadersToNotify(requestedResponseHeaders);
                    // set icon uri
                    final Icon icon = Icon.fromSourceAndMimeType(documentRow.source, documentRow.mimeType);
                    final int iconResId = icon.listingResource;
                    // Builds an android.resource URI from the icon's listing drawable id, so the
                    // download shows the icon for the document's source and MIME type.
                    final Uri iconResUri = Uri.parse("android.resource://com.amazon.zico/" + iconResId);
                    request.setIconUri(iconResUri);

                    // Completion arrives asynchronously: a non-positive id means ADM refused the
                    // request and the object goes back to IDLE; otherwise the entry is registered
                    // under objectId so later callbacks can find it.
                    amazonDm.enqueue(request, new IAmazonDownloadManager.EnqueueListener() {
                        @Override
                        public void onEnqueueDone(IAmazonDownloadManager.ARequest request, long downloadId) {
                            if(downloadId <= 0) {
                                LOG.warn("(DDM)startDownload: Error enqueuing object for download: {}", objectId);
                                removeFromStartingAndNotifyIdle(objectId);
                                return;
                            }
                            LOG.debug("(DDM)startDownload: Download request enqueued: downloadId: {}, objectId: {}" , downloadId, objectId);
                            downloadEntry.downloadId = downloadId;
                            activeDownloads.put(objectId, downloadEntry);
                        }
                    });

                    // Set as soon as enqueue returns, possibly before onEnqueueDone has run; a
                    // later refusal is handled in the listener, not in the finally block.
                    enqueued = true;
                }
                catch (Exception e) {
                    LOG.error("(DDM)startDownload: Error starting download: " + objectId, e);
                }
                finally {
                    if(!enqueued) {
                        LOG.warn("(DDM)startDownload: object was not enqueued! objectId: {}" , objectId);
                        removeFromStartingAndNotifyIdle(objectId);
                        // Refreshes the object's CMS item on a pool thread, so an error just
                        // written to the database also shows there.
                        updateCms(objectId);
                    }
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True while a start request is younger than DOWNLOAD_START_TIMEOUT_MILLISECONDS, and expired
     * requests are removed here. Because the test is strictly less-than, a request at t=5000 still
     * counts at t=15000 and is dropped by a query at t=15001.
     */
    private boolean isStarting(String objectId) {
        boolean starting = false;
        synchronized (startRequests) {
            StartDownloadRequest request = startRequests.get(objectId);
            if(request != null) {
                long currentTime = System.currentTimeMillis();
                long timeout = request.requestTime + DOWNLOAD_START_TIMEOUT_MILLISECONDS;
                if(timeout < currentTime) {
                    // request is old, discard
                    startRequests.remove(objectId);
                }
                else {
                    starting = true;
                }
            }
        }
        return starting;
    }

    /**
     * Records the request time and fires STARTING at once, with no file path and no error, so
     * listeners react before the background work.
     */
    private void addToStarting(String objectId) {
        LOG.trace("(DDM)addToStarting! objectId: {}", objectId);
        synchronized (startRequests) {
            startRequests.put(objectId, new StartDownloadRequest(objectId, System.currentTimeMillis()));
        }
        DownloadStateChangeEvent stateInfo = new DownloadStateChangeEvent(objectId, null, DownloadState.STARTING, DocumentsError.None);
        ZicoEventDispatcher.getInstance().fireDownloadStateChangeEvent(stateInfo);
    }

    private void removeFromStarting(String objectId) {
        LOG.trace("(DDM)removeFromStarting! objectId: {}" , objectId);
        synchronized (startRequests) {
            startRequests.remove(objectId);
        }
    }

    /**
     * Fires IDLE only while a fresh start request is still pending, so repeated calls, or calls
     * after an ADM state callback has already cleared the request, send no extra IDLE event.
     */
    private void removeFromStartingAndNotifyIdle(String objectId) {
        // this potentially can be called many times for the same object, check for starting
        if(isStarting(objectId)) {
            removeFromStarting(objectId);
            DownloadStateChangeEvent stateInfo = new DownloadStateChangeEvent(objectId, null, DownloadState.IDLE, DocumentsError.None);
            ZicoEventDispatcher.getInstance().fireDownloadStateChangeEvent(stateInfo);
        }
    }

    /**
     * Objects of the other package are cancelled by intent; ADM objects are removed by app id on a
     * pool thread, and a pending start is reverted to IDLE. activeDownloads is not changed here.
     */
    @Override
    public void cancelDownload(final String objectId) {
        LOG.trace("(DDM)Cancel download request, objectId: {}", objectId);
        if (LegacyCmsAdapter.isReaderAppObjectId(objectId)) {
            Intent downloadIntent = new Intent();
            downloadIntent.setAction("com.amazon.kindle.action.CANCEL_DOWNLOAD");
            downloadIntent.setPackage(Constants.READER_APP_PACKAGE);
            downloadIntent.putExtra("bookId", objectId);
            LegacyZicoApplication.getInstance().startService(downloadIntent);
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                amazonDm.removeByAppId(new String[]{objectId});
                removeFromStartingAndNotifyIdle(objectId);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes a single ADM download by its ADM id without touching local state; used for
     * non-registered duplicates of an object.
     */
    private void cancelDownload(final long downloadId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                amazonDm.remove(new long[]{downloadId});
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stop all active downloads
     */
    @Override
    public void terminateAllActiveDownloads() {
        // Entries are taken out of the map before ADM is asked to remove them, so observer
        // callbacks arriving meanwhile find no entry and return early; the ADM removal runs on a
        // pool thread and failures are only logged. startRequests and activeCmsDownloads are left
        // unchanged.
        List<DownloadEntry> entriesList = removeAllActiveDownloads();
        if (!entriesList.isEmpty()) {
            final long[] downloadIds = new long[entriesList.size()];
            for (int i = 0; i < downloadIds.length; i++) {
                downloadIds[i] = entriesList.get(i).downloadId;
            }

            activeDownloads.clear();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    try {
                        amazonDm.remove(downloadIds);
                    } catch (Exception e) {
                        LOG.error("terminateAllActiveDownloads", e);
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Removes the keys one by one and keeps only entries it actually removed, so an entry taken by
     * another thread at the same moment is not returned twice; the concurrent map's iterator
     * tolerates these removals.
     */
    private List<DownloadEntry> removeAllActiveDownloads() {
        Set<Map.Entry<String, DownloadEntry>> mapEntries = activeDownloads.entrySet();
        List<DownloadEntry> result = new ArrayList<>();

        for (Map.Entry<String, DownloadEntry> mapEntry : mapEntries) {
            DownloadEntry entry = activeDownloads.remove(mapEntry.getKey());
            if (entry != null) {
                result.add(entry);
            }
        }

        return result;
    }

    /**
     * Returns -1 for an object with no tracked download, otherwise a 0–100 percentage taken from
     * the CMS broadcast or derived from the ADM byte counts.
     */
    @Override
    public int getProgress(String objectId) {
        int progress = -1;
        if (LegacyCmsAdapter.isReaderAppObjectId(objectId)) {
            CmsDownloadEntry e = activeCmsDownloads.get(objectId);
            if(e != null) {
                progress = e.progress;
            }
        } else {
            DownloadEntry e = activeDownloads.get(objectId);
            if(e != null) {
                progress = e.getProgress();
            }
        }
        return progress;
    }

    /**
     * The id alone picks the backend. For ADM objects a pending start outranks any stored entry,
     * so the object reads STARTING until the first ADM state callback clears the request or it
     * times out; with neither a request nor an entry the result is IDLE.
     */
    @Override
    public DownloadState getDownloadState(String objectId) {
        DownloadState state;
        if (LegacyCmsAdapter.isReaderAppObjectId(objectId)) {
            CmsDownloadEntry e = activeCmsDownloads.get(objectId);
            state = (e == null) ? DownloadState.IDLE : DownloadManagerUtils.convertCmsLocationToDownloadState(e.location);
        }
        else if(isStarting(objectId)) {
            state = DownloadState.STARTING;
        } else {
            DownloadEntry e = activeDownloads.get(objectId);
            state = (e == null) ? DownloadState.IDLE : DownloadManagerUtils.convertAdmStateToDownloadState(e.admStatus);
        }
        return state;
    }

    /**
     * Treats the registered entry's downloadId as the sole owner of the object: a callback for any
     * other id is cancelled in ADM, a pending start is reverted, and true tells the caller to drop
     * the callback. E.g. entry id 7 and callback id 9 cancels 9 and returns true; no entry or
     * matching ids return false.
     */
    private boolean handleMultipleDownloads(long downloadId, String objectId) {
        boolean handled = false;
        DownloadEntry de = activeDownloads.get(objectId);
        if (de != null) {
            if (de.downloadId != downloadId) {
                LOG.warn("(DDM) found multiple downloads of the same object, canceling non-registered one! downloadId: {}, objectId: {}", downloadId, objectId);
                cancelDownload(downloadId);
                removeFromStartingAndNotifyIdle(objectId);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Runs at most once per interval and only while something is tracked. On a pool thread it
     * collects the ids ADM still lists for this app and drops local entries whose id is missing,
     * e.g. an entry for id 12 when ADM lists only 10 and 11.
     */
    private void cleanupExpiredDownloads() {
        if(nextAdmSyncTime <= System.currentTimeMillis() && !activeDownloads.isEmpty()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    IAmazonDownloadManager.IQuery query = amazonDm.createQuery();
                    query.setFilterBySelf();
                    IAmazonDownloadManager.ResultSet rs = query.runQuery();
                    try {
                        if (rs == null) {
                            // With no result set nothing is removed, but the finally block still
                            // pushes the next sync back.
                            return null;
                        }
                        Set<Long> admDownloads = new HashSet<>();
                        if(rs.moveToFirst()) {
                            do {
                                admDownloads.add(rs.getDownloadId());
                            } while (rs.moveToNext());
                        }

                        List<DownloadEntry> entries =
                                new ArrayList<>(activeDownloads.values());
                        for (DownloadEntry de: entries) {
                            if (!admDownloads.contains(de.downloadId)) {
                                LOG.debug("(DDM) cleanupExpiredDownloads:  removing outdated download record! downloadId: {}, objectId: {}", de.downloadId, de.objectId);
                                activeDownloads.remove(de.objectId);
                            }
                        }
                    }
                    finally {
                        nextAdmSyncTime = System.currentTimeMillis() +
                                DOWNLOADS_SYNC_TIMEOUT_MILLISECONDS;
                        if (rs != null) {
                            rs.close();
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Called from onStateUpdate when the ADM state maps to IDLE. Non-registered duplicates are
     * dropped; otherwise the database records the local path on success, or on failure the CLOUD
     * location, the mapped error and removal of any partial file, and the CMS item is refreshed
     * last so it reads the updated row.
     */
    public void onDownloadComplete(final long downloadId, final String objectId,
                                   final IAmazonDownloadManager.IDownloadStatus status, final String filePath) {
        LOG.trace("(DDM)onDownloadComplete: downloadId: {}, objectId: {}, {}/{}, file: {}",
                downloadId, objectId, DownloadManagerUtils.admStateToString(status),
                DownloadManagerUtils.admReasonToString(status),
                filePath);

        if (handleMultipleDownloads(downloadId, objectId)) {
            // current one is canceled, ignore
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                DatabaseImpl db = DatabaseImpl.getInstance();
                // 8: successful download
                if (status.getTranslatedStatus() == 8) {
                    db.setDocumentsLocalPath(objectId, filePath);
                    db.clearDocumentsError(objectId);
                }
                else {
                    // set db location to CLOUD and set error
                    db.updateDocumentLocation(objectId, DocumentLocation.CLOUD, null);
                    db.setDocumentsError(objectId, DownloadManagerUtils.admReasonToDocumentError(status.getReason()));

                    // clean up the file
                    File file = (filePath != null) ? new File(filePath) : null;
                    if (file != null && file.exists()) {
                        boolean res = file.delete();

                        if (!res) {
                            LOG.warn("(DDM)onDownloadComplete:Failed to remove file! downloadId: " +
                                    downloadId + ", objectId: " + objectId + ", filePath: " + filePath);
                        }
                    }
                }

                // The blocking variant is used because this already runs on a pool thread and must
                // follow the database writes.
                updateCmsBlocking(objectId);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Supplies the real link for a download enqueued with PLACEHOLDER_URL, resolved only when
     * getNewUrl is called. The placeholder is returned when the object is not tracked, when the
     * callback belongs to a non-registered duplicate, or when the lookup throws.
     */
    public IAmazonDownloadManager.IOnDemandRequestUpdate getUpdatedRequest(final long downloadId, final String objectId) {
        return new IAmazonDownloadManager.IOnDemandRequestUpdate() {
            @Override
            public String getNewUrl() {
                DownloadEntry de = activeDownloads.get(objectId);
                String newUrl;
                if (de == null) {
                    LOG.warn("getUpdatedRequest: can't find entry for downloadId: {}, objectId: {}", downloadId, objectId);
                    newUrl = PLACEHOLDER_URL;
                }
                else if (de.downloadId != downloadId) {
                    LOG.warn("getUpdatedRequest: multiple downloads of the same object, ignoring! downloadId: {}, objectId: {}", downloadId, objectId);
                    newUrl = PLACEHOLDER_URL;
                }
                else {
                    // The lookup below asks cloudDriveManager for a URL, so permitNetwork is
                    // called before it.
                    StrictModeUtil.permitNetwork();
                    newUrl = PLACEHOLDER_URL;
                    try {
                        newUrl = getDownloadUrlById(objectId);
                    } catch (Exception e) {
                        LOG.error("(DDM)getUpdatedRequest, downloadId: " + downloadId + " objectId:" + objectId, e);
                    }
                }
                return newUrl;
            }

            @Override
            public List<Pair<String, String>> getAdditionalHeaders() {
                return null;
            }
        };

    }

    /**
     * Receives ADM callbacks once initActiveDownloads registers it and applies them to
     * activeDownloads, ignoring objects with no entry and non-registered duplicates.
     */
    private class DownloadObserver implements IAmazonDownloadManager.IDownloadObserver {
        public void onStateUpdate(final long downloadId, final String objectId,
                                  final IAmazonDownloadManager.IDownloadStatus status, long timeStamp) {

            DownloadState downloadState = DownloadManagerUtils.convertAdmStateToDownloadState(status.getTranslatedStatus());
            LOG.trace("(DDM)onStateUpdate: downloadId: {}, objectId: {}, ADM: {}/{}, Zico: {}",
                        downloadId,
                        objectId,
                        DownloadManagerUtils.admStateToString(status),
                        DownloadManagerUtils.admReasonToString(status),
                        downloadState);

            // Any ADM state ends the STARTING phase, even for an object with no entry, so later
            // getDownloadState calls read the ADM status instead.
            if(isStarting(objectId)) {
                removeFromStarting(objectId);
            }

            DownloadEntry de = activeDownloads.get(objectId);
            if (de == null) {
                LOG.warn("(DDM)onStateUpdate: downloadId: {}, objectId: {}, no registered download found! ADM state:{}",
                        downloadId, objectId, DownloadManagerUtils.admStateToString(status));
                return;
            }

            if (handleMultipleDownloads(downloadId, objectId)) {
                return;
            }

            // Stored before the event below, so getDownloadState already reflects the new status
            // when listeners ask.
            de.admStatus = status.getTranslatedStatus();
            de.admReason = status.getReason();

            // IDLE from ADM means the download ended, successfully or not; onDownloadComplete
            // writes the outcome and refreshes CMS itself, so updateCms is called only for ongoing
            // states.
            if (downloadState == DownloadState.IDLE) {
                DocsDownloadManagerImpl.this.onDownloadComplete(downloadId, objectId, status, de.downloadFilePath);
            }
            else {
                updateCms(objectId);
            }
            DocumentsError error = DownloadManagerUtils.admReasonToDocumentError(status.getReason());
            DownloadStateChangeEvent stateInfo = new DownloadStateChangeEvent(de.objectId, de.downloadFilePath,
                    downloadState, error);
            ZicoEventDispatcher.getInstance().fireDownloadStateChangeEvent(stateInfo);

            // The periodic resync rides on state callbacks and does nothing until the interval has
            // passed.
            cleanupExpiredDownloads();
        }

        public void onProgressUpdate(final long downloadId, final String objectId,
                                     long currentBytes, long totalBytes, long timeStamp) {
            LOG.trace("(DDM)onProgressUpdate: downloadId: {}, objectId: {}, progress:{}/{}",
                    downloadId, objectId, currentBytes, totalBytes);

            DownloadEntry de = activeDownloads.get(objectId);
            if (de == null) {
                LOG.warn("(DDM)onProgressUpdate: object not found! downloadId: {}, objectId: {}", downloadId, objectId);
                return;
            }
            if (handleMultipleDownloads(downloadId, objectId)) {
                return;
            }
            // Both counts are stored under the entry's lock, then the derived percentage is fired,
            // e.g. 300 of 1200 bytes reports 25.
            de.setProgress(currentBytes, totalBytes);

            ZicoEventDispatcher.getInstance().fireDownloadProgressChangeEvent(objectId, de.getProgress());
        }
    }

    /**
     * Handles CMS download broadcasts for document items of objects accepted by
     * isReaderAppObjectId, updating activeCmsDownloads, the database and events; every other id is
     * left to the ADM path.
     */
    private class CmsBroadcastHandler extends CmsDownloadReceiver.AbstractCmsBroadcastHandler {
        @Override
        public void onDownloadUpdate(long cmsId, final String objectId, String type,
                                     final int downloadProgress, final ItemLocation cmsLocation) {
            // filter by type and app id
            if( !CMSContentProvider.DOC_ITEM_TYPE.equals(type) ||
                    !LegacyCmsAdapter.isReaderAppObjectId(objectId) ) {
                return;
            }

            LOG.debug("(DDM)CMS onDownloadUpdate:  cmsId: {}, objectId: {}, type: {}, progress:{}, cmsLocation:{}",
                    cmsId, objectId, type, downloadProgress, cmsLocation.name());

            // Read before the map changes, so the comparison below sees the old state.
            final DownloadState prevState = getDownloadState(objectId);
            final DownloadState newState = DownloadManagerUtils.convertCmsLocationToDownloadState(cmsLocation);

            if(newState == DownloadState.IDLE) {
                // setting state to idle means that there are no active downloads for this object
                activeCmsDownloads.remove(objectId);
            }
            else {
                activeCmsDownloads.put(objectId, new CmsDownloadEntry(objectId, downloadProgress, cmsLocation));
            }

            final boolean stateChanged = (prevState != newState);
            final boolean progressUpdate = (newState != DownloadState.IDLE);
            // Events fire when the state changes or while a download is ongoing; only an IDLE
            // update for an object already IDLE does nothing.
            if(!stateChanged && !progressUpdate) {
                return; // nothing to do
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    ZicoEventDispatcher ed = ZicoEventDispatcher.getInstance();
                    if(progressUpdate) {
                        ed.fireDownloadProgressChangeEvent(objectId, downloadProgress);
                    }

                    if(stateChanged) {
                        DocumentsError error = LegacyCmsAdapter.getDocumentErrorFromCmsLocation(cmsLocation);
                        if (newState == DownloadState.IDLE) {
                            // only the location needs updating here, errors are set below
                            if (cmsLocation.isLocal()) {
                                // LOCAL_ONLY maps to DEVICE and every other local location to
                                // CLOUD_DEVICE, with the file path looked up through
                                // LegacyCmsAdapter.
                                DocumentLocation location = (cmsLocation == ItemLocation.LOCAL_ONLY) ?
                                        DocumentLocation.DEVICE : DocumentLocation.CLOUD_DEVICE;
                                String filePath = LegacyCmsAdapter.getLocalPathForReaderDoc(objectId);
                                DatabaseImpl.getInstance().updateDocumentLocation(objectId, location, filePath);
                            }

                            DatabaseImpl.getInstance().setDocumentsError(objectId, error);
                        }
                        // Fired on every state change, transitions between two non-IDLE states
                        // included, carrying the error mapped from the CMS location.
                        DownloadStateChangeEvent stateInfo = new DownloadStateChangeEvent(objectId, null, newState, error);
                        ed.fireDownloadStateChangeEvent(stateInfo);
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Asynchronous wrapper, so observer callbacks and the start task do not wait for the database
     * read and the CMS update.
     */
    private void updateCms(final String objectId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                updateCmsBlocking(objectId);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the current row and pushes it to CMS through a new adapter, so callers must finish
     * their database writes first.
     */
    private void updateCmsBlocking(final String objectId) {
        LOG.trace("(DDM)Updating object in CMS {}", objectId);

        DocumentsRow row = DatabaseImpl.getInstance().getDocument(objectId);
        LegacyCmsAdapter adapter = LegacyZicoApplication.getInstance().createCmsAdapter();
        adapter.updateItemInCms(row);
    }

    /**
     * Creates unique download destination directory for the given objectId,
     * or returns null if it can't be created or reused
     */
    private File createOrReuseDownloadDir(String objectId) {
        // getExternalFilesDir(null) is the app's root external files dir, which matches the null
        // directory type and relative sub path used when enqueuing.
        File appExternalFilesDir = LegacyZicoApplication.getInstance().getExternalFilesDir(null);
        File objectDir = new File(appExternalFilesDir, objectId);
        // A failed mkdirs, or an existing path that is not a directory the app can read, write and
        // traverse, yields null, and startDownload then skips the request.
        if(!objectDir.exists()) {
            boolean mkDirsSuccess = objectDir.mkdirs();
            if (!mkDirsSuccess) {
                LOG.warn("(DDM)assignDownloadLocation: Failed to create directory {}", objectDir.getAbsolutePath());
                objectDir = null;
            }
        } else {
            // reuse existing directory, make sure all the rights are set
            if(!objectDir.isDirectory() ||
                    !objectDir.canRead() || !objectDir.canWrite() || !objectDir.canExecute()) {
                LOG.warn("(DDM)assignDownloadLocation: Failed to reuse directory: {}, isDir: {}, r: {}, w: {}, x:{}",
                        objectDir.getAbsolutePath(), objectDir.isDirectory(),
                        objectDir.canRead(), objectDir.canWrite(), objectDir.canExecute());
                objectDir = null;
            }
        }

        return objectDir;
    }

    /**
     * Maps objectId to the document's cloudId through the database and asks cloudDriveManager for
     * a URL; returns null when the row is gone, and a CloudDriveException propagates to getNewUrl,
     * which falls back to the placeholder.
     */
    private String getDownloadUrlById(String objectId) throws CloudDriveException {
        LOG.debug("(DDM)getDownloadUrlById for {}", objectId);

        DocumentsRow doc = DatabaseImpl.getInstance().getDocument(objectId);
        if (doc == null) {
            LOG.debug("(DDM)getDownloadUrlById: document not found! object id: {}", objectId);
            return null;
        }

        URL url = cloudDriveManager.getDownloadUrlById(doc.cloudId);
        String result = url.toString();
        LOG.debug("(DDM)getDownloadUrlById result {} -> {}", objectId, result);
        return result;
    }
}
