package com.amazon.zico.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.clouddrive.cms.CmsConsumer;
import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.clouddrive.network.NetworkConnectivity;
import com.amazon.clouddrive.network.NetworkConnectivity.ConnectionType;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.DemoModeManager;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.pdocs.KindleDoc;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.persistence.RestorationDocuments;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.task.UpdateCmsThread;
import com.amazon.zico.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Service responsible Kindle and Cloud storage documents refresh.
 * 
 * Each time this service is started successfully it will check if network is
 * available and if time elapsed since last refresh is more than interval
 * settings it will refresh documents from Kindle and Cloud storage.
 * 
 * Processing is done by separate thread so this service can be safely started
 * multiple times and it will not hog multiple threads.
 */
public class DocumentsUpdaterService extends AbstractService {

    private static final Logger LOG = LogUtil.getLogger(DocumentsUpdaterService.class);

    /**
     * A start request that finds the updater thread older than this interrupts it and starts a
     * replacement. Earlier requests are ignored while a thread is running.
     */
    private static final long DOCUMENTS_UPDATER_THREAD_MAX_RUNTIME = 1 * 30 * 60 * 1000L; // 30 mins

    /**
     * Full-refresh period is one day on WLAN and seven days on WAN. The simple-check periods below
     * are 10 s and 60 s.
     */
    private static final long FULL_REFRESH_INTERVAL_MSEC = 1 * 24 * 60 * 60 * 1000L; // 1
                                                                                     // day
    private static final long FULL_REFRESH_INTERVAL_MSEC_WAN = 7L * FULL_REFRESH_INTERVAL_MSEC; // 7
                                                                                                // days

    public static final long SIMPLE_CHECK_INTERVAL_MSEC = 1 * 10 * 1000L; // 10
                                                                          // sec
    public static final long SIMPLE_CHECK_INTERVAL_MSEC_WAN = 6 * SIMPLE_CHECK_INTERVAL_MSEC; // 60
                                                                                               // sec

    private static Date lastSimpleCheck = null;
    /**
     * The delta-check state is created once per process and reused by every later thread, so each
     * check continues from the previous one.
     */
    private static Object lastSimpleCheckState;

    /**
     * These are static, so the single-updater rule holds across service instances within the
     * process.
     */
    private static DocumentsUpdaterThread documentsUpdaterThread = null;
    private static Date documentsUpdaterThreadStart = null;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, the main thread for
     * a service. Listener events are therefore delivered there, not on the updater thread.
     */
    private Handler mPostHandler = new Handler();

    @Inject
    CloudDriveManager cloudDriveManager;

    @Inject
    SettingsManager settings;

    @Inject
    DatabaseImpl database;

    @Inject
    DocsDownloadManager downloadManager;

    @Inject
    RestorationDocuments restore;
    
    @Inject
    DemoModeManager demoManager;

    public DocumentsUpdaterService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a sticky service after its process was
        // killed. No work is started in that case.
        if (intent == null) {
            LOG.warn("DocumentsUpdaterService NULL intent received");
            return Service.START_NOT_STICKY;
        }

        // At most one updater runs at a time. Repeated start commands are absorbed unless the
        // current thread has exceeded its maximum runtime.
        synchronized (DocumentsUpdaterService.class) {
            if (documentsUpdaterThread == null) {
                documentsUpdaterThread = new DocumentsUpdaterThread(this.getApplicationContext());
                documentsUpdaterThread.setPriority(Thread.NORM_PRIORITY);
                documentsUpdaterThread.start();
                documentsUpdaterThreadStart = new Date();
            }
            else {
                // Cutoff example: a thread started at t = 0 ms is replaced only by a start command
                // arriving after t = 1,800,000 ms.
                Date oldStartTime = new Date(documentsUpdaterThreadStart.getTime() + DOCUMENTS_UPDATER_THREAD_MAX_RUNTIME);
                Date currDate = new Date();
                if (currDate.after(oldStartTime)) {
                    LOG.debug("Restarting documentsUpdaterThread oldStartTime : " + documentsUpdaterThreadStart
                            + "  currentTime : " + currDate);
                    // interrupt() only requests a stop. The old thread ends when it next observes the
                    // interrupt.
                    documentsUpdaterThread.interrupt();
                    documentsUpdaterThread = new DocumentsUpdaterThread(this.getApplicationContext());
                    documentsUpdaterThread.setPriority(Thread.NORM_PRIORITY);
                    documentsUpdaterThread.start();
                    documentsUpdaterThreadStart = currDate;
                }
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (documentsUpdaterThread != null) {
            documentsUpdaterThread.interrupt();
            documentsUpdaterThread = null;
        }
    }

    /**
     * Keyed by object id, so a repeated id keeps the last object. Infos the builder cannot map
     * (null) are dropped with a warning.
     */
    private Map<String, CloudDriveObject> toCloudDriveObjects(List<CloudDriveObjectInfo> objList) {
        Map<String, CloudDriveObject> cloudDriveObjs = new HashMap<String, CloudDriveObject>();
        for (CloudDriveObjectInfo obj : objList) {
            CloudDriveObject cloudObj = CloudDriveObjectBuilder.createObject(obj);
            if (cloudObj == null) {
                LOG.warn("Unknown object received from Cloud Drive: " + obj.toString());
            }
            else {
                String objectId = cloudObj.getObjectId();
                cloudDriveObjs.put(objectId, cloudObj);
            }
        }
        return cloudDriveObjs;
    }

    /**
     * Listener for the status of the document listing update.
     */
    public static abstract class DocumentsListingFetchListener {

        /** Indicates the start of the document the fetch action. */
        public void onDocumentListingFetchStart(Date refreshStart) {
        }

        /**
         * Indicates that the fetch action has completed successfully.
         * 
         * @param listingChanged Indicates whether or not the document listing has changed
         */
        public void onDocumentListingFetchSuccess(Date refreshStart, boolean listingChanged) {
        }

        /**
         * Indicates that the fetch action has been canceled.
         * 
         * @param refreshStart
         *            The point in time that this fetch started
         */
        public void onDocumentListingFetchCancel(Date refreshStart) {
        }

        /**
         * Indicates that the fetch action has failed.
         * 
         * @param refreshStart
         *            The point in time that this fetch started
         */
        public void onDocumentListingFetchFail(Date refreshStart, Exception exception) {
        }

        /**
         * Indicates the end of the document listing fetch action.
         * 
         * @param refreshStart
         *            The point in time that this fetch started
         */
        public void onDocumentListingFetchComplete(Date refreshStart) {
        }

    }

    /**
     * Class responsible for getting data from CloudDriveManager and Database
     * and returning result to DocumentsUpdaterService. All operations with
     * CloudDriveManager and Database objects are single threaded with this.
     */
    private class DocumentsUpdaterThread extends Thread {

        private final Context appContext;

        private DocumentsUpdaterThread(Context context) {
            appContext = context;
        }

        /**
         * Don't trust the received mime type; calculate it from the file
         * extension.
         */
        private void fixMimeTypes(Collection<CloudDriveObject> items) {
            // Only file entries are rewritten. Folders and other object types keep what was
            // received.
            for (CloudDriveObject object : items) {
                if (object instanceof CloudDriveFile) {
                    CloudDriveFile file = ((CloudDriveFile) object);
                    String calculatedMimeType = FileListingCommon.getMimeTypeFromExtension(file.getExtension());
                    file.setMimeType(calculatedMimeType);
                }
            }
        }

        @Override
        public void run() {

            // Before the minimum next-sync time nothing is fetched and no listener event is fired.
            // The service just stops itself.
            long minNextSyncTime = LegacyZicoApplication.getInstance().getMinNextDocumentsSyncTime();
            if (System.currentTimeMillis() < minNextSyncTime) {
                LOG.warn("Skipping documents sync! Next time to sync is after: {}, seconds left: {}",
                        new Date(minNextSyncTime), (minNextSyncTime - System.currentTimeMillis()) / 1000);
                DocumentsUpdaterService.this.stopSelf();
                return;
            }

            final Date refreshStart = new Date();

            final ZicoEventDispatcher eventDispatcher = ZicoEventDispatcher.getInstance();

            try {
                // Events are posted to the same handler, so listeners see them in order: start,
                // then success, fail or cancel, then complete.
                mPostHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventDispatcher.fireListingStartEvent(refreshStart);
                    }
                });

                CmsConsumer cmsConsumer = new CmsConsumer(DocumentsUpdaterService.this.getApplicationContext());
                List<KindleDoc> kindleDocs = cmsConsumer.listAllPdocs();

                // Kindle documents are stored first and then passed to the Cloud Drive update,
                // which receives them with the cloud objects.
                boolean kindleDocsChanged = database.putKindleDocObjects(kindleDocs);

                // Marked synced only after the Kindle docs were stored. Any exception above skips
                // this.
                settings.setPDocSynced(true);
                final boolean cloudDriveChanged = refreshCloudDrive(refreshStart, kindleDocs);

                // Notify system listeners that the database has been modified
                boolean listingChanged = kindleDocsChanged || cloudDriveChanged;
                // Content observers are notified only when the Kindle or Cloud Drive listing
                // actually changed.
                if (listingChanged) {

                    LOG.trace("Listing is changed, notifying content resolver!");

                    DocumentsUpdaterService.this.getContentResolver().notifyChange(
                            DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
                }

                // A final copy lets the anonymous Runnable capture the value.
                final boolean docsListingChanged = listingChanged;
                mPostHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Notify ZICO event listeners
                        eventDispatcher.fireListingSuccessEvent(refreshStart, docsListingChanged);
                    }
                });

            } catch (final Exception e) {
                // An InterruptedException is reported as a cancel. Every other exception is
                // reported as a fail.
                LOG.error("Document fetch exception: ", e.getMessage(), e);
                LOG.trace("Document fetch exception details: ", e);
                mPostHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On cancel
                        if (e instanceof InterruptedException) {
                            // Notify ZICO event listeners
                            eventDispatcher.fireListingCancelEvent(refreshStart);

                            // On fail
                        }
                        else {
                            eventDispatcher.fireListingFailEvent(refreshStart, e);
                        }
                    }
                });

            } finally {
                // The complete event is posted on every path and is queued behind the success,
                // fail or cancel event.
                mPostHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventDispatcher.fireListingCompleteEvent(refreshStart);
                    }
                });
                // Clearing the static reference lets the next start command create a fresh thread
                // immediately, not wait for the runtime cutoff.
                // A thread that was replaced leaves the reference and the service to its successor.
                synchronized (DocumentsUpdaterService.class) {
                    if (documentsUpdaterThread == this) {
                        documentsUpdaterThread = null;
                        DocumentsUpdaterService.this.stopSelf();
                    }
                }
            }
        }

        /**
         * Checks if refresh is needed and performs a full refresh if
         * necessary.<br/>
         * 
         * The decision on how should refresh be carried out is based on number
         * of parameters:<br/>
         * - connection type: WLAN, WAN<br/>
         * - simple vs. full refresh<br/>
         * - last simple check performed<br/>
         * - last full refresh time<br/>
         * - boolean value retrieved during simple check<br/>
         * <br/>
         * Depending on those parameter combinations it will do: nothing,
         * simple, full refresh or simple followed by full refresh.
         */
        private boolean refreshCloudDrive(Date refreshStart, List<KindleDoc> kindleDocs) throws Exception {

            boolean changed = false;

            MAPAccountManager amazonAccount = new MAPAccountManager(DocumentsUpdaterService.this);
            // In demo mode, or with no signed-in account, the database receives an empty cloud
            // listing plus the Kindle docs. No network is used, and pending restore downloads are
            // not started.
            if (demoManager.isDemo() || amazonAccount.getAccount() == null) {
                List<CloudDriveObject> emptyList = Collections.emptyList();
                DbUpdateCallback dbUpdateCallback = new DbUpdateCallback(appContext);
                changed = database.putCloudDriveDocObjects(emptyList, dbUpdateCallback, kindleDocs);
                return changed;
            }

            NetworkConnectivity networkConnectivity = NetworkConnectivity.getInstance();

            // Without a connection, both the refresh and pending restore downloads wait for a
            // later run.
            if (!networkConnectivity.deviceHasNetworkConnection()) {
                LOG.warn("No network connectivity.  Skipping Cloud Drive refresh.");
                return false;
            }

            boolean fullRefresh = false;
            Date mostRecentUpdate = settings.getCloudDriveSyncTime();
            if (mostRecentUpdate == null) {
                LOG.trace("Full refresh triggered: mostRecentUpdate == null");
                fullRefresh = true;
            }
            else {
                long refreshInterval = FULL_REFRESH_INTERVAL_MSEC;
                if (networkConnectivity.getConnectionType() == ConnectionType.WAN) {
                    refreshInterval = FULL_REFRESH_INTERVAL_MSEC_WAN;
                }

                // Strictly later than the last sync plus the period. After a sync at T on WLAN, a
                // full refresh starts once refreshStart exceeds T + 86,400,000 ms; on WAN, T +
                // 604,800,000 ms.
                if (refreshStart.getTime() > (mostRecentUpdate.getTime() + refreshInterval)) {
                    LOG.trace("Full refresh triggered: timeout");
                    fullRefresh = true;
                }
                else if (isOutOfDateBySimpleCheck(cloudDriveManager, refreshStart)) {
                    LOG.trace("Full refresh triggered: simple check");
                    fullRefresh = true;
                }

            }

            if (fullRefresh) {
                changed = fullCloudDriveRefresh(refreshStart, kindleDocs);
                // The reader app is asked to resync metadata only after a full refresh.
                LegacyCmsAdapter.forceReaderAppToSyncMetadata();
            }

            // Pending restore downloads run on every pass that reaches here, whether or not a full
            // refresh happened. An entry is removed only after its download was started, so a
            // throw leaves the rest for the next run.
            Map<String, Boolean> filesToDownload = restore.getFilesToDownload();
            for (Entry<String, Boolean> entry : filesToDownload.entrySet()) {
                String objectId = entry.getKey();
                boolean addToCarousel = entry.getValue();
                LegacyZicoApplication.getInstance().createCmsAdapter().addToCarousel(objectId, addToCarousel);
                // Kick off a download
                downloadManager.startDownload(objectId, false);
                restore.removeFileToDownload(objectId);
            }

            return changed;
        }

        /**
         * Checks if current local Cloud Drive folder/file listing is out-of-date
         * compared to Cloud Drive. It does this by issuing one of simple query
         * for changes (delta) requests which have decent performance depending on
         * network conditions.
         * 
         * Also, it keeps one state object responsible for delta listing
         * 
         * @return If there was any change since last check update
         */
        private boolean isOutOfDateBySimpleCheck(CloudDriveManager cloudDriveManager, Date refreshStart)
                throws InterruptedException {

            boolean performCheck = false;

            // Define if we should perform check
            if (lastSimpleCheck == null) {
                // The first check in a process always runs.
                performCheck = true;
            }
            else {
                long checkInterval = SIMPLE_CHECK_INTERVAL_MSEC;
                if (NetworkConnectivity.getInstance().getConnectionType() == ConnectionType.WAN) {
                    checkInterval = SIMPLE_CHECK_INTERVAL_MSEC_WAN;
                }
                if (refreshStart.getTime() > (lastSimpleCheck.getTime() + checkInterval)) {
                    performCheck = true;
                }
            }

            // Perform check
            boolean updated = false;

            if (performCheck) {
                if (lastSimpleCheckState == null) {
                    lastSimpleCheckState = cloudDriveManager.createCheckForUpdateState();
                }

                try {
                    updated = cloudDriveManager.checkForUpdates(lastSimpleCheckState);
                    // The check time advances only when the check succeeds. After a
                    // CloudDriveException the next run checks again, and this run reports no
                    // change. InterruptedException propagates to run() as a cancel.
                    lastSimpleCheck = refreshStart;

                } catch (CloudDriveException e) {
                    LOG.error("Got exception in checkForUpdates: " + e.getReason());
                }
            }

            return updated;
        }

        /**
         * Merge order decides which entry wins for a shared id: files first, then root objects,
         * then folders. Mime types are recomputed only on the fetched files, before root objects
         * are merged in.
         */
        private boolean fullCloudDriveRefresh(Date refreshStart, List<KindleDoc> kindleDocs) throws Exception {

            LOG.trace("Running fullCloudDriveRefresh");

            boolean changed = false;

            long t0 = System.currentTimeMillis();

            try {
                // Get objects from the CloudDriveManager
                List<CloudDriveObjectInfo> files = cloudDriveManager.fetchAllFiles();
                Map<String, CloudDriveObject> cloudDriveObjects = toCloudDriveObjects(files);
                List<CloudDriveObjectInfo> folderInfos = cloudDriveManager.fetchAllFolders();
                Map<String, CloudDriveObject> folders = toCloudDriveObjects(folderInfos);

                fixMimeTypes(cloudDriveObjects.values());
                List<CloudDriveObjectInfo> rootObjects = cloudDriveManager.fetchRootObjects();

                // Merge objects into a single map
                cloudDriveObjects.putAll(toCloudDriveObjects(rootObjects));
                cloudDriveObjects.putAll(folders);

                // Give it to the database
                DbUpdateCallback dbUpdateCallback = new DbUpdateCallback(appContext);
                changed = database.putCloudDriveDocObjects(cloudDriveObjects.values(), dbUpdateCallback, kindleDocs);

                // The sync time records when the refresh started, and is set only if the database
                // update returned normally.
                settings.setCloudDriveSynced(true);
                settings.setCloudDriveSyncTime(refreshStart);

            } finally {
                // Elapsed time is logged even on failure. Integer division truncates, so 1,999 ms
                // logs as 1 s.
                LOG.trace("fullCloudDriveRefresh time: {} sec.", ((System.currentTimeMillis() - t0) / 1000));
            }

            return changed;
        }
    }

    /**
     * Receives database change sets and forwards Cloud Drive file changes to CMS on a new thread
     * per call, without waiting for it.
     */
    public static class DbUpdateCallback {

        private final Context context;

        public DbUpdateCallback(Context context) {
            this.context = context;
        }

        public void deletedFromCloud(Collection<String> deleted) {
        }

        /**
         * Only CLOUD_FILE rows are forwarded. Updated rows whose object id is in renamed go to the
         * rename list, and all other cloud-file inserts and updates go to the update list. Deleted
         * rows are passed through unfiltered.
         */
        public void updateFinished(Collection<DocumentsRow> inserted, Collection<DocumentsRow> updated,
                Collection<DocumentsRow> deleted, Set<String> renamed) {

            ArrayList<DocumentsRow> toUpdateInCms = new ArrayList<DocumentsRow>(inserted.size() + updated.size());
            ArrayList<DocumentsRow> toRenameInCms = new ArrayList<DocumentsRow>(renamed.size());
            for (DocumentsRow row : inserted) {
                if (row.source == Source.CLOUD_FILE) {
                    toUpdateInCms.add(row);
                }
            }
            for (DocumentsRow row : updated) {
                if (row.source == Source.CLOUD_FILE) {
                    if (renamed.contains(row.objectId)) {
                        toRenameInCms.add(row);
                    }
                    else {
                        toUpdateInCms.add(row);
                    }
                }
            }

            UpdateCmsThread cmsThread = new UpdateCmsThread(context, toUpdateInCms, deleted, toRenameInCms);
            cmsThread.start();
        }
    }

}
