/*
 * Uploads documents whose rows are PENDING to Cloud Drive from a background thread, holding wake
 * and Wi-Fi locks and a foreground notification during a run. Start commands do one of three
 * things: mark a single document PENDING in an AsyncTask and then start a run, start a run
 * directly, or interrupt the running thread. proceedWithUploads and finishUploadRun are both
 * synchronized and share mBackgroundThread and mRescanRequested, so a request that arrives mid-run
 * becomes one follow-up run instead of a second concurrent thread. Each run re-reads every row. It
 * skips or reclassifies documents whose file is missing, too large for a mobile link, or failed,
 * and records the cloud id and version on success.
 */
package com.amazon.zico.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.clouddrive.network.NetworkConnectivity;
import com.amazon.zico.activity.DocumentsActivity;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.legacy.R;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.UploadState;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.persistence.Database;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.persistence.DocumentsRowChange;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.util.LogUtil;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Zico service which handles file upload to CloudDrive.
 * Will upload all items in uploads queue.
 */
public class UploadService extends AbstractService {
    private static final Logger LOG = LogUtil.getLogger(UploadService.class);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static final String UPLOAD_WAKE_LOCK_TAG = "CloudDriveUploadWakeLock";
    private static final String UPLOAD_WIFI_LOCK_TAG = "CloudDriveUploadWifiLock";
    /**
     * The same id is passed to startForeground and to manager.notify, so each progress update
     * replaces the foreground notification instead of adding one.
     */
    private static final int STATUS_BAR_NOTIFICATION = R.layout.notification_upload;
    /**
     * 1 MiB, used to turn a file length in bytes into whole megabytes for the mobile-size limit.
     */
    private static final int BYTES_IN_A_MB = 1048576;

    @Inject
    CloudDriveManager cloudDriveManager;

    @Inject
    Database database;

    @Inject
    SettingsManager settings;

    /**
     * The current upload run; it is null when no run has been started or after a run ends with no
     * rescan pending.
     */
    private Thread mBackgroundThread;

    /**
     * Set when an upload is requested while a run is alive; finishUploadRun consumes it to start
     * exactly one more run.
     */
    private boolean mRescanRequested;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts any running upload thread when the service is torn down.
        cancelAllUploads();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays START_NOT_STICKY for a null intent, missing extras, or a missing operation; any
        // recognised or unknown operation string makes it START_STICKY.
        int result = START_NOT_STICKY;
        LOG.debug("Start command received by FileUpdateService");
        if (intent == null) {
            LOG.warn("null intent received in onStartCommand()");
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String operation = extras.getString("operation");
                if (operation != null) {
                    switch (operation) {
                        case "upload":
                            String objectId = extras.getString("object_id");
                            LOG.debug("Upload " + objectId);
                            if (objectId != null) {
                                // The database read and write run on the thread pool; the task's
                                // onPostExecute then calls proceedWithUploads back on the main
                                // thread.
                                new EnqueueAndStartTask(objectId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // An upload request without an object id returns START_NOT_STICKY
                                // without starting anything.
                                return result;
                            }
                            break;
                        case "resume_uploads":
                            LOG.debug("Resume uploads");
                            proceedWithUploads();
                            break;
                        case "cancel_active_uploads":
                            LOG.debug("Cancel active uploads");
                            cancelAllUploads();
                            break;
                        default:
                            LOG.error("Unknown upload operation: '{}'!", operation);
                            break;
                    }
                    result = START_STICKY;
                }
            }
        }
        return result;
    }

    private void cancelAllUploads() {
        // This only sets the thread's interrupt flag. The run loop ends early when an upload fails
        // with reason Interrupted, and its finally block then releases the locks and calls
        // finishUploadRun.
        if (mBackgroundThread != null) {
            mBackgroundThread.interrupt();
        }
    }

    private void updateForegroundNotification(Notification notification, File zicoObject) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent dirIntent = new Intent(this, DocumentsActivity.class);
        // Tapping the notification opens DocumentsActivity; request code 0 and flags 0 are reused
        // for every update.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, dirIntent, 0);
        // Swaps the notification text to the name of the file being uploaded.
        notification.setLatestEventInfo(this, getResources().getText(R.string.notification_upload_ping), zicoObject.getName(), contentIntent);

        manager.notify(STATUS_BAR_NOTIFICATION, notification);
    }

    private synchronized void proceedWithUploads() {
        // At most one upload thread runs at a time. While that thread runs, later resume and
        // enqueue requests are remembered and a new run starts when the current one ends.
        if (mBackgroundThread == null || !mBackgroundThread.isAlive()) {
            mBackgroundThread = new BackgroundThread();
            mBackgroundThread.start();
        } else {
            mRescanRequested = true;
        }
    }

    /**
     * Called by the upload thread as its run ends. For example, if one enqueue arrived mid-run,
     * one new thread starts and the flag clears; otherwise the reference is dropped and the
     * service stops itself.
     */
    private synchronized void finishUploadRun() {
        if (mRescanRequested) {
            mRescanRequested = false;
            mBackgroundThread = new BackgroundThread();
            mBackgroundThread.start();
        } else {
            mBackgroundThread = null;
            stopSelf();
        }
    }

    // Let's mark file as PENDING in background thread, before starting uploads.
    private class EnqueueAndStartTask extends AsyncTask<Void, Void, Void> {
        /**
         * Document to mark PENDING; row stays null if the database has no such document.
         */
        private final String objectId;
        private DocumentsRow row;

        public EnqueueAndStartTask(String objectId) {
            this.objectId = objectId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the DatabaseImpl singleton rather than the injected database field.
            row = DatabaseImpl.getInstance().getDocument(objectId);
            if (row != null) {
                row.uploadState = UploadState.PENDING;
                DatabaseImpl.getInstance().updateUploadState(row);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // An unknown object id changes nothing and starts no run.
            if (row != null) {
                proceedWithUploads();
            }
        }
    }

    private class BackgroundThread extends Thread {
        /**
         * Cached for the life of this thread; since each run uses a new BackgroundThread, the
         * folder lookup happens at most once per run when it succeeds.
         */
        private String uploadFolderId = null;

        private PowerManager.WakeLock mWakeLock;

        private void aquireWakeLock() {
            PowerManager pm = (PowerManager) UploadService.this.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off, so uploads can
            // continue.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, UPLOAD_WAKE_LOCK_TAG);
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }

        private WifiManager.WifiLock mWifiLock;

        private void aquireWifiLock() {
            WifiManager wifiManager = (WifiManager) UploadService.this.getSystemService(Context.WIFI_SERVICE);
            // WIFI_MODE_FULL keeps the Wi-Fi radio active for the run; the lock is released in the
            // run's finally block.
            mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, UPLOAD_WIFI_LOCK_TAG);
            if (!mWifiLock.isHeld()) {
                mWifiLock.acquire();
            }
        }

        private void releaseWakeLock() {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }

        private void releaseWifiLock() {
            if (mWifiLock != null) {
                mWifiLock.release();
                mWifiLock = null;
            }
        }

        @Override
        public void run() {
            // The list is a snapshot; the loop below re-reads each row before acting on it.
            List<DocumentsRow> docsToUpload = DatabaseImpl.getInstance().getDocumentsToUpload();
            if (docsToUpload.isEmpty()) {
                // Nothing is queued, so the service either stops or starts a follow-up run if one
                // was requested.
                finishUploadRun();
            } else {
                LOG.debug("Found " + docsToUpload.size() + " items to upload");

                if (!NetworkConnectivity.getInstance().deviceHasNetworkConnection()) {
                    LOG.warn("Skipping upload; no network connection.");
                    // This exit skips finishUploadRun and leaves mBackgroundThread pointing at
                    // this ending thread; proceedWithUploads checks isAlive, so a later request
                    // still starts a fresh run.
                    stopSelf();
                } else {

                    // Acquire wake and wifi locks
                    aquireWakeLock();
                    aquireWifiLock();

                    // Create notification and begin processing uploads
                    Notification notification = createForegroundNotification();
                    // Foreground mode is entered only after the locks are held, and the finally
                    // block below undoes both.
                    startForeground(STATUS_BAR_NOTIFICATION, notification);

                    // Created once per run and used only when a queued document's local file is
                    // missing.
                    LegacyCmsAdapter cmsAdapter = LegacyZicoApplication.getInstance().createCmsAdapter();

                    try {
                        for (DocumentsRow docToUpload : docsToUpload) {

                            // Re-reading means a row deleted or no longer PENDING since the
                            // snapshot is skipped, for example one already uploaded by an earlier
                            // run.
                            docToUpload = DatabaseImpl.getInstance().getDocument(docToUpload.objectId);

                            if (docToUpload != null && docToUpload.uploadState == UploadState.PENDING) {

                                if (!NetworkConnectivity.getInstance().deviceHasNetworkConnection()) {
                                    LOG.warn("Stopping upload; no network connection.");
                                    stopSelf();
                                    // Returning inside the try still runs the finally block, which
                                    // releases the locks, removes the notification and calls
                                    // finishUploadRun after this stopSelf.
                                    return;
                                }

                                String localPath = docToUpload.localPath;

                                if (localPath == null) {
                                    // Reader-app documents may have no stored path, so one is
                                    // derived from the object id; other sources with no path are
                                    // logged and skipped, staying PENDING.
                                    if (docToUpload.source.isProducedByReaderApp()) {
                                        localPath = LegacyCmsAdapter.getLocalPathForReaderDoc(docToUpload.objectId);
                                    }

                                    if (localPath == null) {
                                        LOG.error("Local path is null! Object: {}", docToUpload.objectId);
                                        continue;
                                    }
                                }

                                File fileToUpload = new File(localPath);

                                if (!fileToUpload.exists()) {
                                    // The local file is gone, so the row is converted or removed
                                    // instead of uploaded.
                                    DocumentsRowChange rowChange = DatabaseImpl.getInstance().convertToCloudOnlyOrRemove(docToUpload.objectId);

                                    // Only documents not produced by the reader app have the
                                    // resulting row pushed to the CMS adapter.
                                    if (!docToUpload.source.isProducedByReaderApp()) {
                                        cmsAdapter.updateItemInCms(rowChange.row);
                                    }

                                    continue;
                                }

                                NetworkConnectivity.ConnectionType connectionType = NetworkConnectivity.getInstance().getConnectionType();
                                if (connectionType == NetworkConnectivity.ConnectionType.WAN) {
                                    // The limit comes from a system setting in megabytes and
                                    // defaults to 50 when the setting is absent.
                                    int maxSizeOverWanInMb = Settings.System.getInt(getContentResolver(), "DOWNLOAD_MAX_BYTES_OVER_MOBILE", 50);
                                    // Integer division drops partial megabytes: a 78,643,200-byte
                                    // file is 75 MB and is skipped, still PENDING, while a
                                    // 53,000,000-byte file gives 50, which is not over 50, so it
                                    // uploads.
                                    if (fileToUpload.length() / BYTES_IN_A_MB > maxSizeOverWanInMb) {
                                        LOG.debug("File to upload is over WAN size limit. Will upload later.");
                                        continue;
                                    }
                                }

                                // Update status bar
                                updateForegroundNotification(notification, fileToUpload);

                                // Upload the file
                                try {
                                    // On success uploadFile itself writes the row back; a skip
                                    // inside uploadFile for an unsynced drive leaves the row
                                    // PENDING.
                                    uploadFile(fileToUpload, docToUpload);
                                } catch (CloudDriveException e) {
                                    if (e.getReason() == CloudDriveException.Reason.RetryableFailure) {
                                        LOG.error("retryable error uploading file. Will retry later.", e);
                                        // The row stays PENDING, so a later run picks it up again.
                                        continue;
                                    } else if (e.getReason() == CloudDriveException.Reason.Interrupted) {
                                        LOG.error("retryable interrupt error while uploading a file");
                                        // Stops the whole run; the remaining rows stay PENDING for
                                        // a later run.
                                        break;
                                    } else {
                                        LOG.error("non-retryable error uploading file", e);
                                        // Setting IDLE takes the row out of the PENDING queue, so
                                        // it is not retried automatically.
                                        docToUpload.uploadState = UploadState.IDLE;
                                        DatabaseImpl.getInstance().updateUploadState(docToUpload);
                                    }
                                }

                            }
                        }

                    } finally {
                        // Release wake and wifi locks
                        releaseWakeLock();
                        releaseWifiLock();

                        // Stop foreground mode and remove notification (since we are done processing uploads)
                        stopForeground(true);

                        // Stop the upload service, or start another run if uploads were requested meanwhile
                        finishUploadRun();
                    }
                }
            }
        }

        private void uploadFile(File fileToUpload, DocumentsRow docToUpload) throws CloudDriveException {
            CloudDriveObjectInfo driveObject;
            // A document with a cloud id already exists on the drive, so its content is replaced
            // by id and its info is re-fetched for the write-back below.
            if (docToUpload.cloudId != null) {
                cloudDriveManager.uploadFileByObjectId(docToUpload.cloudId, fileToUpload);
                driveObject = cloudDriveManager.getInfoById(docToUpload.cloudId);
                LOG.debug("File was uploaded to Cloud Drive: {}", fileToUpload.getName());
            } else {
                // New files wait until the drive sync has finished; returning here leaves the row
                // PENDING and sends no change notification.
                if (!settings.isCloudDriveSynced()) {
                    LOG.debug("Skipping new file upload before Cloud Drive sync is finished! {}", fileToUpload.getName());
                    return;
                }

                // This may query or create the upload folder; its CloudDriveException is handled
                // by the caller like an upload failure.
                String uploadFolderId = getUploadFolderId();

                boolean isLocalFile = !docToUpload.source.isProducedByReaderApp();
                // Files from the reader app are flagged as not local; the sync id travels with the
                // new upload.
                driveObject = cloudDriveManager.uploadNewFile(docToUpload.syncId, uploadFolderId, docToUpload.source, fileToUpload, isLocalFile);
                LOG.debug("New file was uploaded to Cloud Drive: {}", fileToUpload.getName());

                // Notify observers of the documents content
                getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
            }

            // These four fields and the IDLE state are written back together, so a successful
            // upload is never picked up again as PENDING.
            docToUpload.cloudId = driveObject.getObjectId();
            docToUpload.location = DocumentLocation.CLOUD_DEVICE;
            docToUpload.uploadState = UploadState.IDLE;
            docToUpload.parentObjectId = driveObject.getParentObjectId();
            DatabaseImpl.getInstance().updateUploadState(docToUpload);

            // Update current version in Service DB
            if (driveObject.getVersion() != null) {
                // The version is stored only when the drive reports one; otherwise any stored
                // version is left as it was.
                database.updateVersionInService(docToUpload.objectId, driveObject.getVersion());
            }
        }

        private Notification createForegroundNotification() {
            // Starts with empty detail text; updateForegroundNotification fills in each file name
            // as uploads begin.
            Notification notification = new Notification(R.drawable.stat_sys_upload, getResources().getText(R.string.notification_upload_ping), System.currentTimeMillis());
            Intent contentIntent = new Intent(UploadService.this, DocumentsActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(UploadService.this, 0, contentIntent, 0);
            notification.setLatestEventInfo(UploadService.this, getResources().getText(R.string.notification_upload_ping), "", pendingIntent);

            return notification;
        }

        public String getUploadFolderId() throws CloudDriveException {
            if (uploadFolderId == null) {
                // The first entry from fetchRootObjects is used as the root folder.
                String rootFolderId = cloudDriveManager.fetchRootObjects().get(0).getObjectId();
                List<CloudDriveObjectInfo> folders = cloudDriveManager.fetchAllFolders();
                for (CloudDriveObjectInfo folder : folders) {
                    // Only a folder named exactly "Documents" directly under the root matches; the
                    // first match wins.
                    if (folder.getParentObjectId().equals(rootFolderId) && "Documents".equals(folder.getName())) {
                        uploadFolderId = folder.getObjectId();
                        break;
                    }
                }

                // With no matching folder, one named "Documents" is created under the root, and
                // its id is cached for the rest of this run.
                if (uploadFolderId == null) {
                    CloudDriveObjectInfo zicoRootFolder = cloudDriveManager.createFolder(rootFolderId, "Documents");
                    uploadFolderId = zicoRootFolder.getObjectId();
                }
            }
            return uploadFolderId;
        }
    }
}
