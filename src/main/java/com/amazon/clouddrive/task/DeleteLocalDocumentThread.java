package com.amazon.clouddrive.task;

import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.event.DocumentRemoveEvent;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.Source;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.persistence.DocumentsRowChange;
import com.amazon.zico.util.FileUtil;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Class that is responsible for removing locally stored document and properly update of DB/CMS.
 * This will not remove the document from cloud
 */
public class DeleteLocalDocumentThread extends Thread {

    private final static Logger LOG = LogUtil.getLogger(DeleteLocalDocumentThread.class);

    /**
     * Copied, so the caller may reuse its list after construction.
     */
    private final List<String> mObjectIds = new ArrayList<String>();

    /**
     * Constructor
     * 
     * @param objectIds
     *            the ids of the objects to be deleted locally
     */
    public DeleteLocalDocumentThread(List<String> objectIds) {
        // A null list throws here, in the constructor.
        LOG.debug("DeleteLocalDocumentThread, objects count: {}", objectIds.size());
        this.mObjectIds.addAll(objectIds);
    }

    @Override
    public void run() {
        for (final String objectId : this.mObjectIds) {
            try {
                deleteLocalDocument(objectId);
            } catch (Exception e) {
                LOG.error("Failed to delete local document, object: {}, exception: {}",
                        objectId,
                        e.getMessage());
            }
        }
    }

    /**
     * Delete the actual local file, remove from local DB, update CMS, remove from carousel.
     * 
     * @param objectId
     *            the object id in the Zico DB (could be document or folder)
     * @return the changed DocumentsRow whether it is converted to cloud or removed
     */
    public static DocumentsRowChange deleteLocalDocument(final String objectId) {
        // Stays null for a missing row, a folder, or an email attachment or web download.
        DocumentsRowChange change = null;
        DocumentLocation location = null;
        LOG.trace("deleteLocalDocument(): objectId: {}", objectId);
        DatabaseImpl db = DatabaseImpl.getInstance();
        final DocumentsRow row = db.getDocument(objectId);

        if (null == row) {
            LOG.warn("deleteLocalDocument(): object not found in DB: {}", objectId);
        } else if (row.source.isFolder()) {
            LOG.warn("deleteLocalDocument(): object is folder: {}", objectId);
        } else {
            // The file goes before any DB change, so a later failure leaves the row without its
            // file.
            deleteDocumentFile(row);

            // For these sources the DB row, the CMS and the event stay untouched.
            if ((row.source == Source.EMAIL_ATTACHMENT) || (row.source == Source.WEB_DOWNLOAD)) {
                // Only the local file is removed for these sources
            } else {
                change = db.convertToCloudOnlyOrRemove(row.objectId);

                // Anything but DELETE means the row survived as cloud-only.
                if (change.changeType != DocumentsRowChange.ChangeType.DELETE) {
                    location = DocumentLocation.CLOUD;
                }

                LegacyCmsAdapter cmsAdapter =
                        LegacyZicoApplication.getInstance().createCmsAdapter();

                // CMS is updated only for documents not produced by the Reader app
                if (!row.source.isProducedByReaderApp()) {
                    // A null location means the row is gone, so the CMS entry is removed.
                    // Otherwise the freshly read row is sent.
                    if (location == null) {
                        cmsAdapter.removeFromCms(row);
                    } else {
                        cmsAdapter.updateItemInCms(db.getDocument(change.row.objectId));
                    }
                }

                // The carousel entry is removed only when the row is kept as cloud-only.
                if (location != null) {
                    cmsAdapter.removeFromCarousel(row);
                }

                // Effectively final copy, so the anonymous Runnable can capture it.
                final DocumentLocation newLocation = location;
                ThreadUtil.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DocumentRemoveEvent event =
                                new DocumentRemoveEvent(objectId, newLocation);
                        ZicoEventDispatcher.getInstance().fireDocumentRemoveEvent(event);
                    }
                });
            }
        }

        return change;
    }

    /**
     * Delete the actual file if it exists.
     * 
     * @param row
     *            the current object coming from Zico DB
     */
    private static void deleteDocumentFile(DocumentsRow row) {
        String path;

        // Get path for Reader app doc
        if (row.source.isProducedByReaderApp()) {
            // Reader documents get their path from the adapter, others from the row. A null path
            // means there is no file to delete.
            path = LegacyCmsAdapter.getLocalPathForReaderDoc(row.objectId);
        } else {
            path = row.localPath;
        }

        File docFile;

        if (path == null) {
            docFile = null;
        } else {
            docFile = new File(path);
        }

        if (docFile != null) {// null when there is no local path
            // A missing file is not an error; it is simply left alone.
            if (docFile.exists()) {
                FileUtil.deleteFile(docFile);
            }
        }
    }

    /**
     * Interface definition of callback method to be implemented to get notified when a
     * DocumentRemoveEvent is created.
     */
    public interface DocumentRemoveEventListener {
        /**
         * Will be called when a DocumentRemoveEvent is created.
         * 
         * @param event
         *            the event containing the information
         */
        public void onDocumentRemoved(DocumentRemoveEvent event);
    }
}
