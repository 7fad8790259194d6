/*
 * Downloads remote files to the device's external storage on request and keeps a database pin
 * table and per-object download state in step with each download. Callers start it with intents
 * from the static factories; onStartCommand runs each operation on a new thread. Foreground pins
 * are queued in the database through PinQueue, processPinRequests walks the queued entries, and
 * pin() checks network, storage and size, fetches a download URL and enqueues a request with the
 * download manager service. One shared observer routes that service's progress and status
 * callbacks to the matching BroadcastingPinMonitor in mActivePinRequests, and its
 * setDownloadStatus drives the moveToState transitions. A scheduled task refreshes stored download
 * URLs every 20 seconds while entries are started or running, and the service stops itself once no
 * pins are active and that task is shut down.
 */
package com.amazon.zico.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.clouddrive.cache.PinCache;
import com.amazon.clouddrive.client.CloudDriveClientFactory;
import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.clouddrive.client.simple.ObjectChangeNotifier;
import com.amazon.clouddrive.cms.CmsAdapter;
import com.amazon.clouddrive.device.client.CloudDriveClient;
import com.amazon.clouddrive.device.client.ObjectInfo;
import com.amazon.clouddrive.device.client.ObjectStatus;
import com.amazon.clouddrive.device.client.monitor.SimpleMonitor;
import com.amazon.clouddrive.device.config.Configuration;
import com.amazon.clouddrive.device.exception.CloudDriveException;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.localstorage.DocumentsError;
import com.amazon.clouddrive.localstorage.DocumentsRow;
import com.amazon.clouddrive.network.NetworkConnectivity;
import com.amazon.clouddrive.util.FileUtils;
import com.amazon.clouddrive.viewadapter.Icon;
import com.amazon.zico.Utils;
import com.amazon.zico.exception.CloudDriveUnavailableException;
import com.amazon.zico.exception.CloudDriveUnknownErrorException;
import com.amazon.zico.exception.ExceptionTranslator;
import com.amazon.zico.exception.NetworkUnavailableException;
import com.amazon.zico.exception.ObjectRecycledException;
import com.amazon.zico.exception.StorageException;
import com.amazon.zico.exception.StorageFullException;
import com.amazon.zico.exception.WanSizeLimitException;
import com.amazon.zico.exception.ZicoException;
import com.amazon.zico.metrics.DetMetrics;
import com.amazon.zico.saveback.FileUpdateService;
import com.amazon.zico.util.ZicoSharedPreferences;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * This service processes pin requests and will continue running until
 * there are no files left to download. Pinning involves two steps: first
 * get the appropriate Cloud Drive URL for the object, and then use the URL
 * and the download manager to initiate the actual download.
 */
public class PinService extends Service {

    private static final Logger LOG = Utils.getLogger(PinService.class);
    /**
     * Passed to the download manager in enqueueForDownload so that it reports this response
     * header's value for each request.
     */
    private static final String CONTENT_LENGTH_RESPONSE_HEADER = "Content-Length";

    /**
     * Extras keys read by onStartCommand; KEY_OBJECT_ID is read only for the two operations that
     * act on a single object.
     */
    public static final String KEY_OPERATION = "operation";
    public static final String KEY_OBJECT_ID = "object_id";

    /**
     * Operation values that onStartCommand dispatches on; a missing or unknown value makes it
     * return START_NOT_STICKY and do nothing else.
     */
    public static final String OPERATION_FOREGROUND_PIN = "foreground_pin";
    public static final String OPERATION_CANCEL_FOREGROUND_PIN = "cancel_foreground_pin";
    public static final String OPERATION_CANCEL_ALL_FOREGROUND_PIN = "cancel_all_foreground_pin";
    /**
     * Re-queues entries stored as "fail_retryable" and restarts processing; it does nothing when
     * the device has no network connection.
     */
    public static final String OPERATION_RESUME_PINS = "resume_pins";

    /*
     * Maps object ids of active (non-cancelled) pin requests to their
     * monitors.
     */
    private static Map<String, BroadcastingPinMonitor> mActivePinRequests =
        new ConcurrentHashMap<String, BroadcastingPinMonitor>();

    /**
     * Assigned at the start of every onStartCommand, before any operation thread is started, so
     * each operation sees the instance fetched for its own start command.
     */
    private IAmazonDownloadManager mDownloadManager;

    /* Having this value at 50 MB for now */
    private static final long MAX_BYTES_OVER_WAN = 52428800L;

    /**
     * Created when the service object is constructed, which Android does on the main thread, so
     * every notifier call posted through it runs on the main thread in the order it was posted.
     */
    private Handler mPostHandler = new Handler();

    /**
     * Static, so it outlives the service instance; exitGracefully refuses to stop the service
     * while it exists and has not been shut down.
     */
    private static ScheduledExecutorService mExecutor;
    private Runnable mGetDownloadUrlRunnable;
    /**
     * A single worker thread, so URL refresh passes never overlap.
     */
    private static final int CORE_POOL_SIZE = 1;

    /**
     * Guards start and stop of the URL refresher so repeated calls neither create a second
     * executor nor shut down one that is not running.
     */
    private static boolean mScheduled = false;
    /**
     * Records whether mListener is registered for progress updates; registerObserver sets it, and
     * cancelAll and exitGracefully clear it after stopping updates.
     */
    private static boolean obsAdded = false;

    // Recycleable Partial Request Variable
    IAmazonDownloadManager.ARequest mRecycleableRequest;

    // Variables counting successful and failed download of files
    private int mSuccessCount = 0;
    /**
     * Both counters are reset at the start of each processPinRequests batch; mFailCount also
     * counts queue entries whose document row has vanished.
     */
    private int mFailCount = 0;

    /**
     * Cancels every active pin, which also unregisters the download observer if one is registered,
     * and then shuts down the URL refresher.
     */
    @Override
    public void onDestroy() {
        LOG.info("onDestroy");
        super.onDestroy();
        cancelAll();
        stopDownloadURLExecutor();
        LOG.debug("PinService onDestroy");
    }

    /**
     * For example an intent from newForegroundPinIntent carries operation "foreground_pin" and an
     * object id, so startForegroundPin runs on a new thread and START_STICKY is returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts a sticky service with no pending start
        // request; the operation then stays null and the final else branch returns
        // START_NOT_STICKY.
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }

        String operation = null;
        if (extras != null) {
            operation = extras.getString(KEY_OPERATION);
        }
        LOG.info("onStartCommand: operation={}", operation);
        super.onStartCommand(intent, flags, startId);

        // Looked up by name from the system services; the result is cast to the download manager
        // interface.
        mDownloadManager = (IAmazonDownloadManager)
                this.getSystemService("amazon_download");

        // Every operation runs on its own thread so the database, network and download manager
        // calls never block the main thread that delivers onStartCommand.
        if (OPERATION_CANCEL_FOREGROUND_PIN.equals(operation)) {
            final String objectId = extras.getString(KEY_OBJECT_ID);
            new Thread() {
                @Override
                public void run() {
                    cancelForegroundPin(objectId);
                }
            }.start();
        } else if (OPERATION_CANCEL_ALL_FOREGROUND_PIN.equals(operation)) {
            new Thread() {
                @Override
                public void run() {
                    cancelAll();
                }
            }.start();
        } else if (OPERATION_FOREGROUND_PIN.equals(operation)) {
            final String objectId = extras.getString(KEY_OBJECT_ID);
            new Thread() {
                @Override
                public void run() {
                    startForegroundPin(objectId);
                }
            }.start();
        } else if (OPERATION_RESUME_PINS.equals(operation)) {
            new Thread() {
                @Override
                public void run() {
                    resumePins();
                }
            }.start();
        } else {
            // Returning START_NOT_STICKY tells the system not to recreate the service just for
            // this ignored request.
            return START_NOT_STICKY; // Ignore invalid operation
        }
        // Each accepted operation asks the system to recreate the service if its process is
        // killed.
        return START_STICKY;
    }

    /**
     * The service is used only through started intents; returning null refuses binding.
     */
    @Override
    public IBinder onBind (Intent intent) {
        LOG.info("onBind: intent={}", intent);
        return null;
    }

    /**
     * Builds the intent that queues one object for download; pass it to startService so
     * onStartCommand handles it.
     */
    public static Intent newForegroundPinIntent(Context context, String cloudDriveObjectId) {
        Intent intent = new Intent(context, PinService.class);
        intent.putExtra(KEY_OPERATION, OPERATION_FOREGROUND_PIN);
        intent.putExtra(KEY_OBJECT_ID, cloudDriveObjectId);
        return intent;
    }

    /**
     * Builds the intent that cancels one active pin; it has no effect for an object that is not in
     * mActivePinRequests.
     */
    public static Intent newCancelPinIntent(Context context, String objectId) {
        Intent intent = new Intent(context, PinService.class);
        intent.putExtra(KEY_OPERATION, OPERATION_CANCEL_FOREGROUND_PIN);
        intent.putExtra(KEY_OBJECT_ID, objectId);
        return intent;
    }

    /**
     * Builds the intent that cancels every active pin and unregisters the download observer.
     */
    public static Intent newCancelAllPinIntent(Context context) {
        Intent intent = new Intent(context, PinService.class);
        intent.putExtra(KEY_OPERATION, OPERATION_CANCEL_ALL_FOREGROUND_PIN);
        return intent;
    }

    /**
     * Builds the intent that re-queues retryable failures, handled by resumePins.
     */
    public static Intent newResumePinsIntent(Context context) {
        Intent intent = new Intent(context, PinService.class);
        intent.putExtra(KEY_OPERATION, OPERATION_RESUME_PINS);
        return intent;
    }

    /**
     * An object that already has an active monitor is ignored, so a repeated request does not
     * start a second download; otherwise it is written to the pin table as "queued" before
     * processing starts.
     */
    private void startForegroundPin(String cloudDriveObjectId) {
        if (!mActivePinRequests.containsKey(cloudDriveObjectId)) {
            DetMetrics.incrementMetricCount("DownloadCloudDocumentToDevice");
            PinQueue.getInstance().add(cloudDriveObjectId);

            // Runs after PinQueue.add so the row read back for the CMS update already carries the
            // "queued" state.
            updateCms(cloudDriveObjectId);

            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinQueued(cloudDriveObjectId);
                }
            });

            // processPinRequests is synchronized, so when several threads request pins at once
            // their batches run one at a time.
            processPinRequests();
        }
    }

    /**
     * Only objects with an active monitor can be cancelled; an object whose state is already
     * "success" is left untouched.
     */
    private void cancelForegroundPin(String objectId) {
        if (!mActivePinRequests.containsKey(objectId)) {
            return;
        }
        if ("success".equals(Database.getInstance().getDocumentsDownloadState(objectId))) {
            LOG.debug("cancelForegroundPin - document already downloaded, returning.");
        } else {
            // Marking the document idle and deleting its pin-table row keeps peekFirstWith and the
            // URL refresher from picking it up again.
            Database.getInstance().setDocumentsDownloadState(objectId, "idle");
            Database.getInstance().removeFileToPin(objectId);

            // Notify ObjectChangeObservers of cancellation
            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinCancelled(objectId);
                }
            });

            // Clears any stored error so the cancelled document shows no failure.
            Database.getInstance().setDocumentsError(objectId, new DocumentsError(DocumentsError.ERROR_CODE_NONE));
            updateCms(objectId);

            // onEnqueueDone takes the same lock, so a cancel and an enqueue completion cannot
            // interleave: either this block removes the download by app id, or the completion
            // finds the id gone from the map and removes it itself.
            synchronized (mActivePinRequests) {
                BroadcastingPinMonitor operationMonitor = mActivePinRequests.get(objectId);
                try {
                    if (operationMonitor != null) {
                        operationMonitor.cancel();
                    }
                    // Remove download from AmazonDownloadManager
                    mDownloadManager.removeByAppId(new String[]{objectId});
                    LOG.debug("removed " + objectId + " from download manager");
                }
                catch (Exception e) {
                    LOG.error("Caught exception while cancelling download for " + objectId);
                    e.printStackTrace();
                }
                mActivePinRequests.remove(objectId);
            }
        }
    }

    /**
     * Cancels all active pin requests
     */
    private void cancelAll() {
        // iterate through the set, call cancel and remove it.
        LOG.debug("Cancelling all active pins");
        // The map is a ConcurrentHashMap, whose key-set iteration tolerates cancelForegroundPin
        // removing entries during the loop.
        Set<String> keys = mActivePinRequests.keySet();
        for (String key : keys) {
            cancelForegroundPin(key);
        }
        // unregister download observer
        if (obsAdded) {
            LOG.debug("removing download observer");
            mDownloadManager.stopProgressUpdates();
            obsAdded = false;
        }
    }

    /**
     * The observer and URL refresher are started before any entries are re-queued, so downloads
     * enqueued by the processing below already have both running.
     */
    private void resumePins() {
        if (!NetworkConnectivity.getInstance().deviceHasNetworkConnection()) {
            LOG.debug("No network connection. Skipping resumePins.");
            return;
        }

        // Register download observer
        registerObserver();
        startDownloadURLExecutor();

        // resetToQueued updates the existing pin row back to "queued" rather than inserting a new
        // one, and clears the stored error, so each entry becomes eligible for processPinRequests
        // again.
        Vector<String> failedRetryableDocuments = Database.getInstance().getFilesToPin("fail_retryable");
        for (String failedRetryableId : failedRetryableDocuments) {
            PinQueue.getInstance().resetToQueued(failedRetryableId);
            updateCms(failedRetryableId);

            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinQueued(failedRetryableId);
                }
            });
        }
        processPinRequests();
    }

    // While we continue to have pinning requests to process, this method
    // will process a download request by :
    //   1) Fetching the download URL
    //   2) Adding the request to an instance of Amazon Download Manager
    //   3) Asynchronously monitoring progress and processing completion
    private synchronized void processPinRequests() {
        // Peek at the first object ID with the status queued
        String objectId = PinQueue.getInstance().peekFirstWith("queued");
        // Nothing is queued: the service stops only when no download is still in progress, and
        // otherwise keeps running for the active ones.
        if (objectId == null) {
            if (mActivePinRequests.isEmpty()) {
                exitGracefully();
            } else {
                LOG.debug("PinService : Nothing to pin");
            }
        } else {
            try {
                // Let's set the default values for counts
                mSuccessCount = 0;
                mFailCount = 0;

                // The loop ends because pin() always moves an entry off "queued": it is set to
                // "started", or removed, or set to "fail_retryable" on failure. For a queue of A
                // then B, pin(A) makes A started, the next peek returns B, and after pin(B) the
                // peek returns null.
                while (objectId != null) {
                    DocumentsRow documentsRow = Database.getInstance().getDocument(objectId);
                    // A queue entry whose document row is gone is counted as a failure and deleted
                    // from the pin table, so the next peek returns a different id.
                    if (documentsRow == null) {
                        mFailCount++;
                        LOG.error("Queued download item no longer exists in DB. Skipping.");
                        PinQueue.getInstance().remove(objectId);
                        objectId = PinQueue.getInstance().peekFirstWith("queued");
                        continue;
                    }

                    // The subclass only adds counting on top of the base monitor's notifications;
                    // the counters belong to the service, not the monitor.
                    BroadcastingPinMonitor broadcastingDownloadMonitor = new BroadcastingPinMonitor(objectId) {
                        @Override
                        protected void onSuccess(String path, String extension) {
                            super.onSuccess(path, extension);
                            mSuccessCount++;
                        }

                        @Override
                        protected void onFail(Exception e) {
                            super.onFail(e);
                            mFailCount++;
                        }
                    };
                    // Track this request as active
                    mActivePinRequests.put(objectId, broadcastingDownloadMonitor);

                    // The monitor is put in the map before pin() runs, so cancel requests and
                    // download manager callbacks can find it while the request is being set up.
                    LOG.debug("Adding to active queue queuedObjectId : " + objectId);
                    // Initiate and download this request
                    pin(objectId, broadcastingDownloadMonitor);

                    // Re-read from the database after each pin, so objects queued while this batch
                    // runs are picked up in the same loop.
                    objectId = PinQueue.getInstance().peekFirstWith("queued");
                }
            } catch (Exception e) {
                LOG.warn("Error while processing pin request", e);
            }

            // If every pin in the batch already failed or was cancelled during setup, no download
            // remains active and the service can stop now.
            if (mActivePinRequests.isEmpty()) {
                exitGracefully();
            }
        }
    }

    /**
     * Stops the service only when the URL refresher has never been created or has been shut down;
     * while it runs, the service stays alive.
     */
    private void exitGracefully() {
        if ((mExecutor == null) || (mExecutor.isShutdown())) {
            LOG.debug("Pinservice: nothing to pin, exiting.");
            // Stop download manager observer
            if (obsAdded) {
                LOG.debug("removing download observer");
                mDownloadManager.stopProgressUpdates();
                obsAdded = false;
            }
            stopSelf();
        }
    }

    /**
     * The path is null when pin() failed before choosing an output file, and then there is nothing
     * to delete.
     */
    private void cleanUpPartialPinFile(String path) {
        if (path != null) {
            File localFile = new File(path);
            FileUtils.deleteLocalFile(localFile);
        }
    }

    /**
     * Records the downloaded file and its version, pins it in the cache and starts watching it for
     * local edits before marking it "success". Only after that is the entry dropped from the pin
     * table and active map, and the last completion may stop the service.
     */
    private synchronized void moveToStateSuccess(CloudDriveFile cloudDriveFile, String path,
            File outputFile, long version) {
        File localFile = new File(path);
        Database.getInstance().putOpenedFilePath(cloudDriveFile.getObjectId(), localFile, version);
        PinCache.getInstance().pinFile(cloudDriveFile, outputFile, version);
        FileUpdateService.startWatching(cloudDriveFile.getObjectId(), path, this);

        Database.getInstance().setDocumentsDownloadState(cloudDriveFile.getObjectId(),
                "success");

        /* Remove the entry from the pin table */
        PinQueue.getInstance().remove(cloudDriveFile.getObjectId());
        mActivePinRequests.remove(cloudDriveFile.getObjectId());
        if (mActivePinRequests.isEmpty()) {
            exitGracefully();
        }
    }

    /**
     * Any earlier watch on the object's file is stopped, and setting "started" in both tables
     * takes the entry out of "queued" and into the set whose URLs GetDownloadURLByID refreshes.
     */
    private synchronized void moveToStateStarted(String objectId) {
        FileUpdateService.stopWatching(objectId);
        Database.getInstance().clearDocumentsError(objectId);
        Database.getInstance().setDocumentsDownloadState(objectId, "started");
        Database.getInstance().updateFileToPinState(objectId, "started");
    }

    /**
     * Returns the document to "idle" with no error, deletes any partial file and drops the
     * pin-table row, so the object is not retried unless pinned again.
     */
    private synchronized void moveToStateCancelled(String objectId, String path) {
        cleanUpPartialPinFile(path);

        Database.getInstance().setDocumentsDownloadState(objectId, "idle");
        PinQueue.getInstance().remove(objectId);

        Database.getInstance().setDocumentsError(objectId, new DocumentsError(DocumentsError.ERROR_CODE_NONE));
        updateCms(objectId);

        mActivePinRequests.remove(objectId);
        if (mActivePinRequests.isEmpty()) {
            exitGracefully();
        }
    }

    /**
     * The pin-table row is kept with state "fail_retryable", which is what resumePins looks for
     * when it re-queues work.
     */
    private synchronized void moveToStateRetryableError(String objectId, String path, ZicoException e) {
        Database.getInstance().setDocumentsError(objectId, e.getDocumentsError());
        cleanUpPartialPinFile(path);

        Database.getInstance().setDocumentsDownloadState(objectId, "fail_retryable");
        PinQueue.getInstance().changeDownloadState(objectId, "fail_retryable");

        mActivePinRequests.remove(objectId);
        if (mActivePinRequests.isEmpty()) {
            exitGracefully();
        }
    }

    /**
     * The document is marked "fail" with the exception's error and its pin-table row is deleted,
     * so resumePins will not retry it; only a new foreground pin does.
     */
    private synchronized void moveToStateNonRetryableError(String objectId, String path, ZicoException e) {
        Database.getInstance().setDocumentsError(objectId, e.getDocumentsError());
        cleanUpPartialPinFile(path);

        Database.getInstance().setDocumentsDownloadState(objectId, "fail");
        PinQueue.getInstance().remove(objectId);

        mActivePinRequests.remove(objectId);
        if (mActivePinRequests.isEmpty()) {
            exitGracefully();
        }
    }

    // Get the download URL and add the request to the Amazon Download Manager
    private void pin(String objectId, BroadcastingPinMonitor pinMonitor) {
        // Stays null until the output path is chosen; every failure branch passes it to the state
        // transition, which deletes the partial file only when it is set.
        String localFilePath = null;
        try {
            // Listeners hear "started" before the state change and before any check below can
            // fail, so a failure is always reported after a start.
            pinMonitor.onStart();
            moveToStateStarted(objectId);

            // Adding the download progress notification in the notification bar
            DocumentsRow documentsRow = Database.getInstance().getDocument(objectId);
            // ObjectRecycledException is routed to the non-retryable branch of the catch clauses
            // below.
            if (documentsRow == null) {
                LOG.error("Trying to pin an object that no longer exists in docs table: " + objectId);
                throw new ObjectRecycledException();
            }

            // Progress reporting and the carousel entry are set up before the network and storage
            // checks, so they run even for a pin that then fails.
            CmsAdapter cmsAdapter = new CmsAdapter(PinService.this);
            cmsAdapter.startReportingDownloadProgress(documentsRow);
            cmsAdapter.addToCarousel(documentsRow);

            if (!NetworkConnectivity.getInstance().deviceHasNetworkConnection()) {
                throw new NetworkUnavailableException();
            }

            // Read-only media and any other state except fully mounted are both treated as a
            // storage failure.
            String state = Environment.getExternalStorageState();

            if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                throw new StorageException();
            }
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                throw new StorageException();
            }

            CloudDriveClient cloudDriveClient = CloudDriveClientFactory.getCloudDriveClient();

            CloudDriveObject document = null;
            ObjectInfo objectInfo = null;
            ObjectStatus objectStatus;
            try {
                // The customer id comes from the shared configuration; the empty set and fresh
                // SimpleMonitor go straight to the client, and its CloudDriveException is
                // translated into the matching ZicoException.
                objectInfo = cloudDriveClient.getInfoById(Configuration.getInstance().getCustomerId(),
                    objectId, Collections.<String>emptySet(), new SimpleMonitor());
            } catch (CloudDriveException e) {
                throw ExceptionTranslator.createZicoException(e);
            }

            // An object already in the recycle state on the server fails with the non-retryable
            // recycled error before anything is written locally.
            objectStatus = objectInfo.getObjectStatus();
            if (objectStatus.equals(ObjectStatus.RECYCLED)) {
                LOG.error("Object was recycled before download started.");
                throw new ObjectRecycledException();
            }
            document = CloudDriveObjectBuilder.createObject(objectInfo);

            // Only file objects can be downloaded; any other object type ends in the non-retryable
            // unknown-error branch.
            if (document instanceof CloudDriveFile) {
                CloudDriveFile cloudDriveFile = (CloudDriveFile) document;
                //This directory on external storage holds the files that are to be downloaded.
                File outputDirectory = getExternalFilesDir(null);
                if (outputDirectory == null) {
                    LOG.error("Could not get external files directory");
                    throw new StorageException();
                }
                // Each object gets its own subdirectory named by its id, so two objects with the
                // same file name do not overwrite each other.
                File outputSubDirectory = new File(outputDirectory, objectId);

                long freeSpace = getFreeSpace(outputDirectory);
                LOG.debug("free space: {}", freeSpace);

                // The whole file size must be strictly less than the free space. For example a
                // 10,000,000-byte file with exactly 10,000,000 bytes free fails with the
                // storage-full error.
                if (cloudDriveFile.getSize() >= freeSpace) {
                    throw new StorageFullException();
                }

                // The size limit applies only to WAN connections; other connection types except
                // NONE have no limit here. A 60 MB file is 62,914,560 bytes, above the
                // 52,428,800-byte limit, so it fails over WAN.
                NetworkConnectivity.ConnectionType connType = NetworkConnectivity.getInstance().getConnectionType();
                if (connType == NetworkConnectivity.ConnectionType.WAN) {
                    if (cloudDriveFile.getSize() > MAX_BYTES_OVER_WAN) {
                        LOG.warn("Trying to download document of size : " + cloudDriveFile.getSize()
                                + " greater than maximum size over WAN : " + MAX_BYTES_OVER_WAN + " exiting...");
                        throw new WanSizeLimitException();
                    }
                } else if (connType == NetworkConnectivity.ConnectionType.NONE) {
                    throw new NetworkUnavailableException();
                }

                // mkdirs also returns false when the directory already exists, so its result is
                // only logged and never treated as an error.
                boolean mkDirSuccess = outputSubDirectory.mkdirs();
                LOG.debug("mkdirs success: " + mkDirSuccess + " dir exists: " + outputSubDirectory.exists()
                        + " " + outputSubDirectory.getAbsolutePath());
                File outputFile = new File(outputSubDirectory, objectInfo.getName());
                localFilePath = outputFile.getAbsolutePath();
                // The local path is stored on the file object because setDownloadStatus and the
                // enqueue failure handler later read it back from there.
                cloudDriveFile.setLocalFilePath(localFilePath);

                LOG.debug("opened SD card " + localFilePath);
                try {
                    // The monitor passed here is the pin's own monitor, which the client call
                    // receives along with the customer id and object id.
                    URL url = cloudDriveClient.getDownloadUrlById(
                        Configuration.getInstance().getCustomerId(), objectId, pinMonitor);

                    LOG.debug("Received Url for Clouddrive object Id : " + objectId + "  Url : " + url.toString());

                    // Set download properties for on-going request
                    pinMonitor.setCloudDriveFile(cloudDriveFile);
                    pinMonitor.setFileSize(cloudDriveFile.getSize());
                    // Progress is tracked as an int of bytes, starting from the size reported by
                    // the server until the download manager reports its own total.
                    pinMonitor.setMaxProgress((int) cloudDriveFile.getSize());
                    pinMonitor.setOutputFile(outputFile);

                    // With dirType null and the same external files directory, this relative path
                    // names the same file as outputFile; for object id "abc" and name "report.pdf"
                    // both resolve to externalFilesDir/abc/report.pdf.
                    String subPath = objectId + "/" + objectInfo.getName();
                    int icon = Icon.getIconResourceId(documentsRow);
                    enqueueForDownload(objectId, url, pinMonitor, null, subPath, objectInfo.getName(), icon);
                } catch (CloudDriveException e) {
                    throw ExceptionTranslator.createZicoException(e);
                }
            } else {
                throw new CloudDriveUnknownErrorException();
            }
        } catch (NetworkUnavailableException e) {
            LOG.warn("NetworkUnavailableException : " + e.getLocalizedMessage());
            pinMonitor.onFail(e);
            moveToStateRetryableError(objectId, localFilePath, e);
        } catch (ZicoException e) {
            LOG.warn("ZicoException : " + e.getLocalizedMessage());
            pinMonitor.onFail(e);
            moveToStateNonRetryableError(objectId, localFilePath, e);
        } catch (NullPointerException ex) {
            LOG.warn("NullPointerException : " + ex.getLocalizedMessage());
            pinMonitor.onCancel();
            moveToStateCancelled(objectId, localFilePath);
        } catch (RuntimeException ex) {
            LOG.warn("RuntimeException : " + ex.getLocalizedMessage());
            pinMonitor.onCancel();
            moveToStateCancelled(objectId, localFilePath);
        } catch (InterruptedException ex) {
            LOG.warn("InterruptedException : " + ex.getLocalizedMessage());
            pinMonitor.onCancel();
            moveToStateCancelled(objectId, localFilePath);
        }
    }

    /**
     * Registers the observer and starts the URL refresher if needed, stores the URL and hands a
     * configured request to the download manager; the outcome arrives later through the enqueue
     * listener and the observer.
     */
    private void enqueueForDownload(final String objectId, URL url, final BroadcastingPinMonitor pinMonitor,
            String dirType, String subPath, String title, int iconId) {
        //This call will be a no-op if observer is already registered
        registerObserver();

        //This call will be a no-op if Url retrieving executor is already running
        startDownloadURLExecutor();

        /* Store the download URL in shared preferences */
        ZicoSharedPreferences sharedPreferences = new ZicoSharedPreferences(getApplicationContext());
        // Stored under the object id; GetDownloadURLByID overwrites this entry with a fresh URL
        // while the entry is started or running.
        sharedPreferences.addDownloadUrl(objectId, url.toString());

        // A new request is built for each call and kept in the field, so the field always holds
        // the most recently enqueued request.
        mRecycleableRequest = mDownloadManager.createRequest(Uri.parse(url.toString()));

        // objectId will be our unique Identification holding it in app specific download id
        mRecycleableRequest.setAppDownloadId(objectId);
        // Setting the destination where we want to store the downloaded file
        mRecycleableRequest.setDestinationInExternalFilesDir(this.getApplicationContext(), dirType, subPath);

        mRecycleableRequest.setTitle(title);

        /* Enabling the file to be scanned by MediaScanner */
        mRecycleableRequest.allowScanningByMediaScanner();

        /* Setting the Download Request and header Flag */
        mRecycleableRequest.setRequestFlags(9L);

        /* Listing all Response Headers of which we required notification of updated value */
        ArrayList<String> requestedResponseHeaders = new ArrayList<String>();
        // Only Content-Length is requested here.
        requestedResponseHeaders.add(CONTENT_LENGTH_RESPONSE_HEADER);
        mRecycleableRequest.setResponseHeadersToNotify(requestedResponseHeaders);

        // Setting Notification Image in notification bar
        Uri iconUri = Uri.parse("android.resource://com.amazon.zico/" + iconId);
        mRecycleableRequest.setIconUri(iconUri);

        IAmazonDownloadManager.EnqueueListener mEnqueueListener =
            new IAmazonDownloadManager.EnqueueListener() {
                @Override
                public void onEnqueueDone(IAmazonDownloadManager.ARequest request, long downloadId) {
                    // A positive download id means the request was accepted; anything else is
                    // handled as a failed enqueue below.
                    if (downloadId > 0) {
                        /* In case the request gets cancelled before the response of enqueue is received */
                        synchronized (mActivePinRequests) {
                            if (mActivePinRequests.containsKey(objectId) == false) {
                                mDownloadManager.removeByAppId(new String[]{objectId});
                                LOG.warn("Download request for objectId : " + objectId +
                                        " seems to be cancelled by user, even before successfully queuing."
                                        + " Removing this request from downloadManager...");
                                return;
                            }
                        }
                        // From here on observer callbacks can also be matched by this numeric id.
                        pinMonitor.setDownloadId(downloadId);
                        LOG.debug("Successfully enqueued request in AmazonDownloadManager with id:" + downloadId);
                    } else {
                        LOG.error("Error enqueuing download : " + pinMonitor.mObjectId);
                        try {
                            pinMonitor.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        moveToStateCancelled(pinMonitor.mObjectId, pinMonitor.mCloudDriveFile.getLocalFilePath());
                    }
                }
        };
        mDownloadManager.enqueue(mRecycleableRequest, mEnqueueListener);
    }

    /**
     * The block count is widened to long before multiplying so large volumes do not overflow int;
     * 1,000,000 available blocks of 4096 bytes gives 4,096,000,000, which is above
     * Integer.MAX_VALUE.
     */
    private long getFreeSpace(File file) {
        StatFs stat = new StatFs(file.getAbsolutePath());
        long free = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        return free;
    }

    /**
     * Re-reads the document row so the CMS sees the latest state; an object with no row is
     * skipped.
     */
    private void updateCms(String cloudDriveObjectId) {
        DocumentsRow documentsRow = Database.getInstance().getDocument(cloudDriveObjectId);
        if (documentsRow != null) {
            CmsAdapter cmsAdapter = new CmsAdapter(getApplicationContext());
            cmsAdapter.updateItemInCms(documentsRow);
        }
    }

    /**
     * The static flag makes repeated calls register mListener only once until cancelAll or
     * exitGracefully clears the flag.
     */
    private void registerObserver() {
        if (!obsAdded) {
            LOG.debug("observer not registered, so registering the observer now");
            mDownloadManager.requestProgressUpdates(mListener, true);
            obsAdded = true;
        }
    }

    /**
     * Finds the active monitor whose download id or object id matches and pushes the byte counts
     * into it, which posts progress notifications on the main thread; only the first match is
     * updated.
     */
    private void updateDownloadProgress(long amazonDownloadId, long bytesDownloaded,
            long totalBytes, String objectId) {
        boolean matchFound = false;
        for (BroadcastingPinMonitor pinMonitor : mActivePinRequests.values()) {
            // The download id is only known once the request has been enqueued
            if ((pinMonitor.mDownloadId != null && pinMonitor.mDownloadId == amazonDownloadId)
                    || pinMonitor.mObjectId.equals(objectId)) {
                matchFound = true;
                LOG.debug("Updating download progress for Object Id : " + pinMonitor.mObjectId);
                // A non-positive total leaves the maximum set in pin() from the server-side file
                // size in place.
                if (totalBytes > 0) {
                    pinMonitor.setMaxProgress((int) totalBytes);
                }
                pinMonitor.setBytesTransferred(bytesDownloaded);
                pinMonitor.setProgress((int) bytesDownloaded);
                break;
            }
        }
        if (!matchFound) {
            LOG.warn("Could not find match for download request with appId : " + objectId);
        }
    }

    /**
     * Hands the status to the first matching monitor; its setDownloadStatus may remove that entry
     * from the map, which the concurrent map allows, and the loop stops right after.
     */
    private void updateDownloadStatus(long amazonDownloadId, IAmazonDownloadManager.IDownloadStatus iDownloadStatus,
            String objectId) {
        boolean matchFound = false;
        for (BroadcastingPinMonitor pinMonitor : mActivePinRequests.values()) {
            // The download id is only known once the request has been enqueued
            if ((pinMonitor.mDownloadId != null && pinMonitor.mDownloadId == amazonDownloadId)
                    || pinMonitor.mObjectId.equals(objectId)) {
                matchFound = true;
                LOG.debug("Updating download status for Object Id : " + pinMonitor.mObjectId);
                pinMonitor.setDownloadStatus(iDownloadStatus);
                break;
            }
        }
        if (!matchFound) {
            LOG.warn("Could not find match for download request with appId : " + objectId);
        }
    }

    /* Adding Download Listener */
    private IAmazonDownloadManager.IDownloadObserver mListener =
        new IAmazonDownloadManager.IDownloadObserver() {
            // Logs the update and routes it by download id or app id; all state changes happen in
            // the monitor's setDownloadStatus.
            @Override
            public void onStateUpdate(long downloadId, String appSpecificDownloadId,
                    IAmazonDownloadManager.IDownloadStatus downloadStatus, long timestamp) {
                LOG.debug(String.format(
                    "onStateUpdate: downloadId=%d, appSpecificDownloadId=%s, status=%s, reason=%s",
                    downloadId, appSpecificDownloadId, downloadStatus.getTranslatedStatus(),
                    downloadStatus.getReason()));

                updateDownloadStatus(downloadId, downloadStatus, appSpecificDownloadId);
            }

            // Progress callbacks only update monitors and notifications, never database state.
            @Override
            public void onProgressUpdate(
                    long downloadId,
                    String appSpecificDownloadId,
                    long currentBytesTransferred,
                    long totalBytes,
                    long timestamp) {

                LOG.debug(String.format(
                    "onProgressUpdate: downloadId=%d, appSpecificDownloadId=%s, bytes=[%d/%d]",
                    downloadId, appSpecificDownloadId, currentBytesTransferred, totalBytes));
                updateDownloadProgress(downloadId, currentBytesTransferred, totalBytes, appSpecificDownloadId);
            }
    };

    /**
     * Extends SimpleMonitor so every progress and lifecycle change is also posted to
     * ObjectChangeNotifier on the main thread, and holds what the download manager callbacks need
     * to finish one pin.
     */
    private class BroadcastingPinMonitor extends SimpleMonitor {
        private File mOutputFile;
        /**
         * Null until onEnqueueDone stores the id assigned by the download manager.
         */
        private Long mDownloadId;
        private CloudDriveFile mCloudDriveFile;
        private String mObjectId;
        private IAmazonDownloadManager.IDownloadStatus mStatusValue;

        public BroadcastingPinMonitor(String objectId) {
            mObjectId = objectId;
        }

        public void setDownloadId(Long downloadId) {
            mDownloadId = downloadId;
        }

        /**
         * Maps a download manager status to a state transition; it reads mCloudDriveFile, so it
         * relies on setCloudDriveFile having been called in pin() before enqueueing.
         */
        public void setDownloadStatus(IAmazonDownloadManager.IDownloadStatus status) {
            mStatusValue = status;
            String localFilePath = mCloudDriveFile.getLocalFilePath();

            int translatedStatus = mStatusValue.getTranslatedStatus();
            long amazonReason = mStatusValue.getReason();

            switch (translatedStatus) {
                case 4:
                    // Paused: only reasons 1 and 2 are handled as retryable network errors
                    if (amazonReason == 1L || amazonReason == 2L) {
                        moveToStateRetryableError(mObjectId, localFilePath, new NetworkUnavailableException());
                    }
                    return;

                // Success posts the success and complete notifications first and then records the
                // file, starts watching it and removes the entry from the queue and active map.
                case 8:
                    LOG.info("The id " + mDownloadId + " has completed downloading successfully.");
                    onSuccess(mCloudDriveFile.getPath(), mCloudDriveFile.getExtension());
                    onComplete();
                    moveToStateSuccess(mCloudDriveFile, localFilePath, mOutputFile, mCloudDriveFile.getVersion());
                    return;

                // Each listed reason maps to an exception type and retry class: for example 1004
                // gives the unavailable error and stays retryable, 1006 gives the storage-full
                // error and is final, and 1001 and 1009 both give the recycled error but only 1001
                // is retryable.
                case 16:
                    switch ((int)amazonReason) {
                        // This reason is logged as a cancellation and handled like a user cancel:
                        // partial file deleted, document back to idle.
                        case 490:
                            LOG.error("Download ID : " + mDownloadId + " objectID : " + mObjectId + " download error ERROR_CANCELED");
                            onCancel();
                            moveToStateCancelled(mObjectId, localFilePath);
                            return;

                        case 1000:
                        case 1002:
                        case 1005:
                        case 1008:
                            ZicoException e = new CloudDriveUnknownErrorException();
                            onFail(e);
                            moveToStateNonRetryableError(mObjectId, localFilePath, e);
                            return;

                        case 1001:
                            e = new ObjectRecycledException();
                            onFail(e);
                            moveToStateRetryableError(mObjectId, localFilePath, e);
                            return;

                        case 1004:
                            e = new CloudDriveUnavailableException();
                            onFail(e);
                            moveToStateRetryableError(mObjectId, localFilePath, e);
                            return;

                        case 1006:
                            e = new StorageFullException();
                            onFail(e);
                            moveToStateNonRetryableError(mObjectId, localFilePath, e);
                            return;

                        case 1007:
                            e = new StorageException();
                            onFail(e);
                            moveToStateNonRetryableError(mObjectId, localFilePath, e);
                            return;

                        case 1009:
                            e = new ObjectRecycledException();
                            onFail(e);
                            moveToStateNonRetryableError(mObjectId, localFilePath, e);
                            return;

                        // Any reason not listed above is treated as a cancellation rather than a
                        // failure.
                        default:
                            LOG.error("Error downloading document with download ID : " +
                                mDownloadId + " objectID : " + mObjectId + " error " + amazonReason);
                            onCancel();
                            moveToStateCancelled(mObjectId, localFilePath);
                            return;
                    }

                // Any other translated status is only stored in mStatusValue and changes no state.
                default:
                    return;
            }
        }

        public void setCloudDriveFile(CloudDriveFile cloudDriveFile) {
            mCloudDriveFile = cloudDriveFile;
        }

        public void setOutputFile(File outputFile) {
            mOutputFile = outputFile;
        }

        /**
         * The value is captured as final so the posted runnable sends the count passed to this
         * call, even if later updates arrive before it runs.
         */
        @Override
        public void setBytesTransferred(final long bytesTransferred) {
            super.setBytesTransferred(bytesTransferred);
            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinBytesTransferred(mObjectId,
                            bytesTransferred);
                }
            });
        }
        /**
         * The notification carries the file size given here, after the base monitor has stored it.
         */
        @Override
        public synchronized void setFileSize(final long fileSize) {
            super.setFileSize(fileSize);
            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinFileSize(mObjectId, fileSize);
                }
            });
        }
        @Override
        public void setMaxProgress(final int maxProgress) {
            super.setMaxProgress(maxProgress);
            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinMaxProgress(mObjectId, maxProgress);
                }
            });
        }

        /**
         * Called for each progress callback, so every progress update from the download manager
         * becomes one debug log and one posted notification.
         */
        @Override
        public void setProgress(final int progress) {
            super.setProgress(progress);
            LOG.debug("setProgress : " + mObjectId + " progress : " + progress);

            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinProgress(mObjectId, progress);
                }
            });
        }

        /**
         * Protected so the anonymous subclass in processPinRequests can add its counting; this
         * base version only posts the notification.
         */
        protected void onSuccess(final String path, final String extension) {
            LOG.debug("onSuccess : " + mObjectId);

            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinSuccess(mObjectId, path, extension);
                }
            });
        }

        /**
         * The exception object itself is handed to listeners, so they can tell which failure
         * occurred.
         */
        protected void onFail(final Exception e) {
            LOG.debug("onFail : " + mObjectId);

            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinFail(mObjectId, e);
                }
            });
        }

        /**
         * Called right after onSuccess, so listeners receive success and then complete.
         */
        protected void onComplete() {
            LOG.debug("onComplete : " + mObjectId);

            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinComplete(mObjectId);
                }
            });
        }

        protected void onStart() {
            LOG.debug("onStart : " + mObjectId);

            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinStarted(mObjectId);
                }
            });
        }

        /**
         * Used for both user cancellations and failures treated as cancellations, so listeners
         * cannot tell those two apart from this call.
         */
        protected void onCancel() {
            LOG.debug("onCancel : " + mObjectId);

            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinCancelled(mObjectId);
                    LOG.debug("Notified objectChangeNotifier about download cancellation for : " + mObjectId);
                }
            });
        }

        protected void onQueued() {
            LOG.debug("onQueued : " + mObjectId);
            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyPinQueued(mObjectId);
                }
            });
        }
    }

    /**
     * Holds no state of its own: every operation reads or writes the database pin table, and its
     * synchronized methods keep each multi-step update from interleaving with another.
     */
    private static class PinQueue {
        private static PinQueue sInstance;

        /**
         * Lazily created under the class lock, so concurrent callers all get one instance.
         */
        public static synchronized PinQueue getInstance() {
            if (sInstance == null) {
                sInstance = new PinQueue();
            }
            return sInstance;
        }

        /**
         * Inserts a new pin-table row stamped with the current time and marks the document
         * "queued" with no error.
         */
        public synchronized void add(String cloudDriveObjectId) {
            LOG.debug("PinQueue.add: objectId={}", cloudDriveObjectId);
            Database.getInstance().setDocumentsDownloadState(cloudDriveObjectId, "queued");
            Database.getInstance().putFileToPin(cloudDriveObjectId, new Date(), "queued");
            Database.getInstance().setDocumentsError(cloudDriveObjectId, new DocumentsError(DocumentsError.ERROR_CODE_NONE));
        }

        /**
         * Updates an existing row instead of inserting one, which is why resumePins uses it for
         * entries that already have a pin-table row.
         */
        public synchronized void resetToQueued(String cloudDriveObjectId) {
            LOG.debug("PinQueue.resetToQueued: objectId={}", cloudDriveObjectId);
            Database.getInstance().setDocumentsDownloadState(cloudDriveObjectId, "queued");
            Database.getInstance().updateFileToPinState(cloudDriveObjectId, "queued");
            Database.getInstance().setDocumentsError(cloudDriveObjectId, new DocumentsError(DocumentsError.ERROR_CODE_NONE));
        }

        /**
         * Returns the first id the database gives for that state, or null when there is none;
         * queue order is whatever order the database returns.
         */
        public synchronized String peekFirstWith(String downloadState) {
            Vector<String> objectIds = Database.getInstance().getFilesToPin(downloadState);
            if (objectIds.isEmpty()) {
                return null;
            }
            return objectIds.get(0);
        }

        /**
         * Deletes only the pin-table row; document state is left to the caller.
         */
        public synchronized void remove(String cloudDriveObjectId) {
            LOG.debug("PinQueue.remove: objectId={}", cloudDriveObjectId);
            Database.getInstance().removeFileToPin(cloudDriveObjectId);
        }

        /**
         * Writes the same state to the pin table and the document row.
         */
        public synchronized void changeDownloadState(String cloudDriveObjectId, String newDownloadState) {
            LOG.debug("PinQueue.changeDownloadState: objectId={}, downloadState={}", cloudDriveObjectId, newDownloadState);
            Database.getInstance().updateFileToPinState(cloudDriveObjectId, newDownloadState);
            Database.getInstance().setDocumentsDownloadState(cloudDriveObjectId, newDownloadState);
        }
    }

    /**
     * The first refresh runs at once and then every 20 seconds on the single thread; a later call
     * does nothing while mScheduled is true.
     */
    private void startDownloadURLExecutor() {
        if (!mScheduled) {
            mGetDownloadUrlRunnable = new GetDownloadURLByID();
            mExecutor = Executors.newScheduledThreadPool(CORE_POOL_SIZE);
            mExecutor.scheduleAtFixedRate(mGetDownloadUrlRunnable, 0, 20, TimeUnit.SECONDS);
            mScheduled = true;
        }
    }

    /**
     * shutdownNow interrupts a refresh in progress, which returns early when it catches
     * InterruptedException.
     */
    private void stopDownloadURLExecutor() {
        if (mScheduled) {
            mExecutor.shutdownNow();
            mScheduled = false;
        }
    }

    /**
     * Periodically fetches fresh download URLs for every entry in the "started" or "running" state
     * and saves them to shared preferences, replacing the ones stored by enqueueForDownload.
     */
    private class GetDownloadURLByID implements Runnable {

        @Override
        public void run() {
            ArrayList<String> mFilesToDownload = getFilesToDownload("started");
            mFilesToDownload.addAll(getFilesToDownload("running"));
            // With nothing left to refresh, the shutdown is handed to an AsyncTask background
            // thread instead of being done on the executor's own worker thread.
            if (mFilesToDownload.size() == 0) {
                AsyncTask<Void, Void, Void> stopDownloadUrlExecutor = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        stopDownloadURLExecutor();
                        return null;
                    }
                };
                stopDownloadUrlExecutor.execute();
            } else {
                for (String mFileID : mFilesToDownload) {
                    CloudDriveClient cloudDriveClient =
                        CloudDriveClientFactory.getCloudDriveClient();
                    try {
                        // No monitor is passed, unlike the first URL fetch in pin().
                        URL url = cloudDriveClient.getDownloadUrlById(
                                Configuration.getInstance().getCustomerId(), mFileID, null);
                        LOG.debug("GetDownloadURLByID: Received Url for Clouddrive objectId={}, url={}", mFileID, url);
                        ZicoSharedPreferences sharedPreferences = new ZicoSharedPreferences(getApplicationContext());
                        sharedPreferences.addDownloadUrl(mFileID, url.toString());
                    } catch (CloudDriveException e) {
                        LOG.warn("Error while downloading URL by ID", e);
                    } catch (InterruptedException e) {
                        // An interruption ends the whole pass, which is how shutdownNow stops a
                        // refresh in progress.
                        LOG.warn("Download URL by ID was interrupted!", e);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Copies the database result into a new ArrayList so the caller can append to it with addAll.
     */
    private static ArrayList<String> getFilesToDownload(String downloadState) {
        ArrayList<String> mListofFilesToDownload = new ArrayList<String>(Database.getInstance().getFilesToPin(downloadState));
        return mListofFilesToDownload;
    }
}
