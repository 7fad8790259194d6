/*
 * Removes the local copies of pinned objects while keeping their records, either on a background
 * thread or through the static unpin method. For each id, unpin posts a started event and looks up
 * the Database row. Cloud files and Kindle documents are unpinned through PinCache and marked
 * idle; local files are deleted from disk. unpin then pushes the re-read row to the content
 * manager unless the reader app produced it, posts success, and always posts complete.
 */
package com.amazon.clouddrive.task;

import android.os.Handler;

import com.amazon.clouddrive.cache.PinCache;
import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.ObjectChangeNotifier;
import com.amazon.clouddrive.cms.CmsAdapter;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.localstorage.DocumentsRow;
import com.amazon.zico.Utils;
import com.amazon.zico.ZicoApplication;
import com.amazon.zico.viewadapter.DocsListingObject;
import com.amazon.zico.viewadapter.KindleDocItem;
import com.amazon.zico.viewadapter.LocalFileViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Removes a given object from the local pin cache (deleting the local copy), but leaves it in the user's
 * library for re-download in the future.
 */
public class UnpinThread extends Thread {
    private static final Logger LOG = Utils.getLogger(UnpinThread.class);
    /**
     * Filled at construction and processed in order by run.
     */
    private final List<String> mObjectIds = new ArrayList<String>();
    private final Handler mPostHandler;

    public UnpinThread(String objectId, Handler postHandler) {
        mObjectIds.add(objectId);
        mPostHandler = postHandler;
    }

    public UnpinThread(List<String> objectIds) {
        mObjectIds.addAll(objectIds);
        // Bound to the constructing thread's Looper, so this constructor needs a thread that has
        // one.
        mPostHandler = new Handler() {};
    }

    @Override
    public void run() {
        for (String objectId : mObjectIds) {
            try {
                // Any Exception for one id is logged so the remaining ids are still processed.
                unpin(objectId, mPostHandler);
            } catch (Exception e) {
                LOG.error("Failed to unpin object: {}", objectId);
            }
        }
    }

    public static void unpin(final String objectId, final Handler postHandler) {
        try {
            // Started is posted before any work, so listeners see it even if the lookup fails.
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyUnpinStarted(objectId);
                }
            });

            // Lookup object in database
            DocumentsRow row = Database.getInstance().getDocument(objectId);
            // If getDocument returns null this call throws NullPointerException, which the
            // RuntimeException handler logs; only the complete event is then posted.
            DocsListingObject object = row.createDocsListingObject();

            // Remove from pin cache
            final PinCache pinCache = PinCache.getInstance();
            // A listing type matching none of these branches has nothing removed and keeps its
            // download state.
            if (object instanceof CloudDriveFile) {
                pinCache.unpinCloudDoc((CloudDriveFile) object);
                Database.getInstance().setDocumentsDownloadState(objectId, "idle");
            } else if (object instanceof KindleDocItem) {
                pinCache.unpinKindleDoc((KindleDocItem) object);
                Database.getInstance().setDocumentsDownloadState(objectId, "idle");
            } else if (object instanceof LocalFileViewAdapter) {
                // Local files are deleted directly and their download state is not changed; a
                // failed delete is only logged.
                File file = ((LocalFileViewAdapter) object).getFile();

                // Let's be safe...
                if (file.exists()) {
                    boolean res = file.delete();
                    if (!res) {
                        LOG.debug("Failed to delete file: {}", file.getAbsolutePath());
                    }
                }
            }

            // Re-reads the row after the pin change, so the content manager receives the updated
            // state.
            row = Database.getInstance().getDocument(object.getObjectId());
            // Rows produced by the reader app are not pushed to the content manager.
            if (row != null && !row.isProducedByReaderApp()) {
                CmsAdapter adapter = new CmsAdapter(ZicoApplication.getInstance().getApplicationContext());
                adapter.updateItemInCms(row);
            }

            // Success is posted only when every step above finished without throwing.
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyUnpinSuccess(objectId);
                }
            });
        } catch (RuntimeException ex) {
            LOG.warn("Unpin failed", ex);

        } finally {
            // Complete is posted on both success and failure, always after success when both are
            // sent.
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    ObjectChangeNotifier.getInstance().notifyUnpinComplete(objectId);
                }
            });
        }
    }
}
