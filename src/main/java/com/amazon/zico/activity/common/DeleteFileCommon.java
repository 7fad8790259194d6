/*
 * Starts document deletions from the device or the cloud, handing the work to background threads,
 * and asks the reader app to delete reader-produced documents through service intents. Callers
 * build a list of DeleteObjectInfo, each pairing a listing object with its location, and pass it
 * to deleteFromDevice or deleteFromCloud. Both methods return once their thread is started and
 * record a metric counted over the whole list. The class keeps no state beyond its logger.
 */
package com.amazon.zico.activity.common;

import android.content.Context;
import android.content.Intent;

import com.amazon.clouddrive.task.DeleteFromCloudThread;
import com.amazon.clouddrive.task.DeleteLocalDocumentThread;
import com.amazon.zico.Constants;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Provides document delete helper methods. 100% static.
 */
public class DeleteFileCommon {

    private static final Logger LOG = LogUtil.getLogger(DeleteFileCommon.class);

    /**
     * Delete on device.
     */
    public static void deleteFromDevice(List<DeleteObjectInfo> objects) {
        if (objects.size() == 1) {
            LOG.trace("deleteFromDevice: object={}", objects.get(0));
        } else {
            LOG.trace("deleteFromDevice: objects count={}", objects.size());
        }

        // Declared as ArrayList because putStringArrayListExtra in deleteKindleDocs takes that
        // type.
        ArrayList<String> kindleDocIds = new ArrayList<String>();
        List<String> objectsToUnpin = new ArrayList<String>();
        for (DeleteObjectInfo deleteObjectInfo : objects) {
            // Cloud-only entries have no local copy, so they go into neither list; for example
            // [cloud-only A, reader-made B on device] gives objectsToUnpin=[B] and
            // kindleDocIds=[B].
            if (deleteObjectInfo.location.isCloudOnly()) {
                continue;
            }
            DocsListingObject deleteUiModel = deleteObjectInfo.object;
            objectsToUnpin.add(deleteObjectInfo.object.getObjectId());
            if (deleteUiModel.getSource().isProducedByReaderApp()) {
                kindleDocIds.add(deleteObjectInfo.object.getObjectId());
            }
        }
        // Reader documents go out in a single bulk request, sent only when there is at least one;
        // they also stay in objectsToUnpin, so the local delete thread receives them too.
        if (!kindleDocIds.isEmpty()) {
            deleteKindleDocs(kindleDocIds);
        }

        final DeleteLocalDocumentThread deleteThread = new DeleteLocalDocumentThread(objectsToUnpin);
        deleteThread.start();
        // The count is the full input size, so cloud-only entries skipped above are included.
        MetricsUtil.incrementMetricCount("RemoveDocumentFromDevice", objects.size());
    }

    /**
     * Delete from cloud.
     * @param toBeDeletedFromDevice whether the object is to be deleted from device as well
     */
    public static void deleteFromCloud(List<DeleteObjectInfo> objects, boolean toBeDeletedFromDevice) {
        if (objects.size() == 1) {
            DeleteObjectInfo deleteObjectInfo = objects.get(0);
            LOG.trace("deleteFromCloud: object={}, location={}, toBeDeletedFromDevice={}",
                    deleteObjectInfo.object.getDisplayName(), deleteObjectInfo.location.name(),
                    toBeDeletedFromDevice);
        } else {
            LOG.trace("deleteFromCloud: objects count={}, toBeDeletedFromDevice = {}", objects.size(),
                    toBeDeletedFromDevice);
        }

        // The device flag is passed on unchanged, so whether local copies are also removed is
        // decided inside the cloud delete thread.
        final DeleteFromCloudThread deleteFromCloudThread = new DeleteFromCloudThread(objects, toBeDeletedFromDevice);
        deleteFromCloudThread.start();
        MetricsUtil.incrementMetricCount("DeletedDocumentFromCloud", objects.size());
    }

    /**
     * Single-document form of deleteKindleDocs: it targets the reader package explicitly and
     * passes the id under the key "bookId".
     */
    public static void deleteKindleDoc(String bookId) {
        final Context appContext = LegacyZicoApplication.getInstance().getApplicationContext();
        final Intent intent = new Intent();
        intent.setAction("com.amazon.kindle.action.DELETE");
        intent.setPackage(Constants.READER_APP_PACKAGE);
        intent.putExtra("bookId", bookId);
        appContext.startService(intent);
    }

    public static void deleteKindleDocs(ArrayList<String> bookIds) {
        final Context appContext = LegacyZicoApplication.getInstance().getApplicationContext();
        final Intent intent = new Intent();
        // The bulk action carries the whole id list under the key "bookIds" rather than "bookId".
        intent.setAction("com.amazon.kindle.action.DELETE_BULK");
        intent.setPackage(Constants.READER_APP_PACKAGE);
        intent.putStringArrayListExtra("bookIds", bookIds);
        appContext.startService(intent);
    }

    /**
     * Information used for deleting a document
     */
    public static class DeleteObjectInfo {
        /**
         * Both fields are final and set only in the constructor, so each instance keeps the
         * location it had when the delete list was built.
         */
        public final DocsListingObject object;

        public final DocumentLocation location;

        public DeleteObjectInfo(DocsListingObject object, DocumentLocation location) {
            this.object = object;
            this.location = location;
        }

        @Override
        public String toString() {
            return String.format("DeleteObjectInfo{id: %s, location: %s}", object, location);
        }
    }
}
