package com.amazon.clouddrive.task;

import android.content.Context;

import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.clouddrive.network.NetworkConnectivity;
import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.activity.common.DeleteFileCommon;
import com.amazon.zico.app.AbstractApplication;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.event.DocumentRemoveEvent;
import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.model.clouddrive.CloudDriveObjectStatus;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Thread that will mark the remote object as recycled from cloud drive. Then, will convert the doc
 * or folder to device or cloud or remove from Zico.
 */
public class DeleteFromCloudThread extends Thread {

    private final static Logger LOG = LogUtil.getLogger(DeleteFromCloudThread.class);

    @Inject
    CloudDriveManager cloudDriveManager;
    @Inject
    Context context;

    // delay to wait for Reader to finish its own sync() before forcing Reader to re-sync from Zico
    private static final long READER_METADATA_SYNC_DELAY_MILLISECONDS = 20 * 1000;
    /**
     * Added to the 20 s metadata delay, deleting a Reader document holds the documents sync for 20
     * s + 10 s = 30 s.
     */
    private static final long READER_SYNC_MILLISECONDS = 10 * 1000;
    /**
     * Documents sync pause taken at the start of run(): 5 s from that moment.
     */
    private static final long USUAL_CLOUD_OP_MILLISECONDS = 5 * 1000;

    /**
     * Copied in the constructor, so later changes to the caller's list do not affect this run.
     */
    private final List<DeleteFileCommon.DeleteObjectInfo> objects =
            new ArrayList<DeleteFileCommon.DeleteObjectInfo>();

    private boolean syncReaderApp = false;
    /**
     * -1 means no Reader sync was scheduled; runReaderSync then forces the sync without waiting.
     */
    private long syncReaderAppTime = -1;

    private final boolean mToBeDeletedFromDeviceAsWell;

    /**
     * Constructor, takes 1 or several documents or folders or combination to be permanently
     * deleted.
     * 
     * @param objects
     *            the objects in Zico db: either documents or folders
     * @param deleteFromDeviceAsWell
     *            true if the document should be deleted from device as well. in other words -
     *            removed from Zico.
     */
    public DeleteFromCloudThread(List<DeleteFileCommon.DeleteObjectInfo> objects,
                                 boolean deleteFromDeviceAsWell) {
        this.mToBeDeletedFromDeviceAsWell = deleteFromDeviceAsWell;
        this.objects.addAll(objects);
        // Fills cloudDriveManager and context, which run() and the async tasks need.
        AbstractApplication.getInstance().inject(this);
    }

    @Override
    public void run() {
        // An empty list returns before the try, so no content change is notified.
        if (this.objects.isEmpty()) {
            return;
        }

        // Sanity check network availability
        if (!NetworkConnectivity.getInstance().deviceHasNetworkConnection()) {
            LOG.error("Failed to remove documents: no network available!");
            return;
        }

        try {
            // Hold off the documents sync while the cloud operations run
            pauseDocsSync(USUAL_CLOUD_OP_MILLISECONDS);
            // Compared by reference in the async task, so only the last item's task runs the
            // Reader sync. If that item's row is missing, no task runs the Reader sync at all.
            DeleteFileCommon.DeleteObjectInfo last = objects.get(objects.size() - 1);

            for (final DeleteFileCommon.DeleteObjectInfo info : objects) {
                final DocumentsRow doc =
                        DatabaseImpl.getInstance().getDocument(info.object.getObjectId());

                if (doc == null) {
                    LOG.warn("Document was not found: {}", info.object);
                    continue;
                }

                final LegacyCmsAdapter adapter =
                        LegacyZicoApplication.getInstance().createCmsAdapter();

                DocumentLocation newLocation = null;

                // DEVICE only when a local copy exists and is kept; null means the row leaves
                // Zico.
                if (!doc.isCloudOnly() && !this.mToBeDeletedFromDeviceAsWell) {
                    newLocation = DocumentLocation.DEVICE;
                }

                // A document present on the device becomes device only,
                // and is removed locally if deletion from device was asked as well
                if (doc.location.isDevice()) {
                    // Converted before the optional local delete. deleteLocalDocument then does
                    // its own DB and CMS update and fires its own remove event.
                    DatabaseImpl.getInstance().convertToDeviceOnly(doc.objectId);

                    // Delete the local document
                    if (this.mToBeDeletedFromDeviceAsWell) {
                        DeleteLocalDocumentThread.deleteLocalDocument(doc.objectId);
                    }
                }

                // Updating Zico or/and CMS if necessary
                if (newLocation == null) {// only removing from Zico/CMS
                    // Removing from Amazon Cloud Drive CMS
                    if (!doc.source.isProducedByReaderApp()) {
                        adapter.removeFromCms(doc);
                    }

                    // Remove from Zico's DB
                    DatabaseImpl.getInstance().deleteObject(doc.objectId);
                } else {// updating zico/CMS
                    // Updating the item in Amazon Cloud Drive CMS
                    if (!doc.source.isProducedByReaderApp()) {
                        // The row is read again so the CMS gets the state after the conversion,
                        // not the stale doc.
                        adapter.updateItemInCms(DatabaseImpl.getInstance().getDocument(doc.objectId));
                    }
                }

                // The cloud recycle runs after the local DB changes and off this thread. It uses
                // fields captured from doc, so the row may already be gone. Cloud failures are
                // only logged, and the DB is not rolled back.
                ThreadUtil.runInAsyncTask(new Runnable() {

                    @Override
                    public void run() {
                        deleteFromCloud(doc.cloudId, doc.source, doc.asin);
                        if (doc.source.isProducedByReaderApp()) {
                            scheduleReaderSync();
                        }

                        if ((info == last) && syncReaderApp) {
                            runReaderSync();
                        }
                    }
                });

                final DocumentRemoveEvent event =
                        new DocumentRemoveEvent(doc.objectId, newLocation);
                // Fired for every item, possibly before the cloud recycle has finished.
                ThreadUtil.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ZicoEventDispatcher.getInstance().fireDocumentRemoveEvent(event);
                    }
                });
            }
        } finally {
            // Runs even if an item throws, so observers still re-query the documents provider.
            context.getContentResolver().notifyChange(
                    DocumentsProvider.DOCUMENTS_CONTENT_URI,
                    null);
        }
    }

    /**
     * Overwrites rather than extends: a later, shorter timeout can end an earlier, longer pause
     * sooner.
     */
    private void pauseDocsSync(long timeout) {
        LegacyZicoApplication.getInstance().setMinNextDocumentsSyncTime(
                System.currentTimeMillis() + timeout);
    }

    /**
     * Schedules an upcoming Reader app sync and pauses the documents sync until then.
     */
    private void scheduleReaderSync() {
        this.syncReaderApp = true;
        // Example: a delete at time T gives a sync at T+20 s and a docs sync pause until T+30 s.
        this.syncReaderAppTime =
                System.currentTimeMillis() + READER_METADATA_SYNC_DELAY_MILLISECONDS;

        pauseDocsSync(READER_METADATA_SYNC_DELAY_MILLISECONDS + READER_SYNC_MILLISECONDS);
    }

    /**
     * Waits until the scheduled time, then forces the Reader app to sync its metadata.
     */
    private void runReaderSync() {
        if (this.syncReaderAppTime > 0) {
            long millisToWait = this.syncReaderAppTime - System.currentTimeMillis();

            if (millisToWait > 0) {
                try {
                    // An interrupt ends the wait early and clears the flag, and the forced sync
                    // still runs.
                    Thread.sleep(millisToWait);
                } catch (InterruptedException e) {
                }
            }
        }

        LegacyCmsAdapter.forceReaderAppToSyncMetadata();
    }

    /**
     * This will delete the remote object on cloud.
     * 
     * @param cloudId
     *            the object id on cloud
     * @param source
     *            the source of the document
     * @param asin
     *            for Amazon documents asin is used to find the object on Cloud
     */
    private void deleteFromCloud(String cloudId, Source source, String asin) {
        try {
            String cloudDriveObjectId;

            // SIDELOAD and non-Reader documents use cloudId directly; other Reader sources are
            // looked up by ASIN.
            if (source.isProducedByReaderApp()) {
                if (source == Source.SIDELOAD) {
                    cloudDriveObjectId = cloudId;
                } else {
                    cloudDriveObjectId = cloudDriveManager.getObjectIdByAsin(asin);
                }
            } else {
                cloudDriveObjectId = cloudId;
            }

            // An unresolved id is only logged; nothing is recycled.
            if (cloudDriveObjectId == null) {
                LOG.error(
                        "Failed to remove document from cloud, no cloud drive Id found! Cloud id: {}",
                        cloudId);
            } else {
                CloudDriveObjectInfo objectInfo = this.cloudDriveManager.getInfoById(cloudDriveObjectId);
                CloudDriveObjectStatus status = objectInfo.getStatus();

                // An already recycled object is skipped, so the recycle call is not repeated.
                if (status.equals(CloudDriveObjectStatus.RECYCLED)) {
                    LOG.warn("deleteFromCloud: already recycled: {}", cloudId);
                } else {
                    this.cloudDriveManager.recycleById(cloudDriveObjectId);
                }
            }
        } catch (CloudDriveException e) {
            // Only CloudDriveException is handled; other exceptions propagate to the async task.
            LOG.error("Failed to delete document from cloud! Cloud id:  " + cloudId, e);
        }
    }
}
