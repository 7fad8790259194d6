/*
 * Handles verbs that the CMS server sends for a library item and answers each with a Result. Each
 * verb maps onto the download manager, the database, the file opener, the error dialog or carousel
 * operations. execute converts the CMS item key to an object id, loads the document row and
 * dispatches on the verb without regard to case. It always disconnects the server in its finally
 * block. Several helpers also disconnect on failure before returning. sync does no work and only
 * disconnects.
 */
package com.amazon.clouddrive.cms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.task.DeleteLocalDocumentThread;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.zico.activity.ErrorDialogActivity;
import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.task.OnItemOpenedHelper;
import com.amazon.zico.util.ConversionUtil;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.viewadapter.LocalFileViewAdapter;

import java.util.Arrays;

import org.slf4j.Logger;

public class CmsCallback implements Callback {

    private static final Logger LOG = LogUtil.getLogger(CmsCallback.class);

    /**
     * Used to open files, reach the content resolver, start the error activity and build the CMS
     * adapter.
     */
    private final Context context;

    public CmsCallback(Context context) {
        this.context = context;
    }

    /**
     * Only CloudDriveFile listings are downloaded. The download starts first, then the item is
     * added to the carousel as neither already present nor accessed. A carousel failure is only
     * logged and still yields Success, because the download has already begun.
     */
    private Result download(CMSServer cmsServer, Uri sourceUri, Uri libraryUri, DocumentsRow item) {
        Result result;
        final DocsListingObject listing = item.createDocsListingObject();
        if(listing instanceof CloudDriveFile) {
            LegacyZicoApplication.getDownloadManager().startDownload(listing.getObjectId(), true);
            try {
                addToCarousel(cmsServer, item.objectId, false, false);
            } catch(CommunicationException ex) {
                LOG.error("Error updating CMS on download", ex);
            }
            result = Result.Success;
        } else {
            LOG.error("Received callback to download non-CloudDriveFile");
            cmsServer.disconnect();
            result = Result.Failure;
        }
        return result;
    }

    /**
     * Resolves a local path and extension. A CloudDriveFile gets its path from the database by
     * object id, while a LocalFileViewAdapter carries its own. Any other listing type, or a null
     * path or extension, disconnects and returns Failure.
     */
    private Result open(CMSServer cmsServer, Uri sourceUri, Uri libraryUri, DocumentsRow item, String verb) {
        Result result = Result.Failure;
        DocsListingObject listingObject = item.createDocsListingObject();
        String localPath = null;
        String extension = null;
        if(listingObject instanceof CloudDriveFile) {
            localPath = DatabaseImpl.getInstance().getLocalPath(item.objectId);
            extension = ((CloudDriveFile)listingObject).getExtension();
        } else if(listingObject instanceof LocalFileViewAdapter) {
            LocalFileViewAdapter localFile = (LocalFileViewAdapter) listingObject;
            localPath = localFile.getLocalPath();
            extension = localFile.getExtension();
        }

        if((localPath != null) && (extension != null)) {
            FileListingCommon.openFile(context, localPath, extension);

            // Record that the item was opened
            OnItemOpenedHelper.executeSync(context.getContentResolver(), context, listingObject);
            result = Result.Success;
        } else {
            LOG.error("No valid CloudDriveFile for item " + item.objectId + " in CMS callback");
            cmsServer.disconnect();
            result = Result.Failure;
        }
        return result;
    }

    /**
     * Deletion runs on a newly started thread, so Success means only that it was started, not that
     * the file is gone. The info argument is not used.
     */
    private Result delete(CMSServer cmsServer, Uri sourceUri, Uri libraryUri, String itemId, String info) {
        DeleteLocalDocumentThread dldt = new DeleteLocalDocumentThread(Arrays.asList(itemId));
        dldt.start();
        return Result.Success;
    }

    /**
     * Cancels by the converted object id and returns Success unconditionally.
     */
    private Result cancelDownload(CMSServer cmsServer, Uri sourceUri, Uri libraryUri, String itemId) {
        LegacyZicoApplication.getDownloadManager().cancelDownload(itemId);
        return Result.Success;
    }

    private Result showErrorDialog(CMSServer cmsServer, Uri sourceUri, Uri libraryUri, DocumentsRow item) {
        final Intent intent = ErrorDialogActivity.newIntent(context, item.objectId, item.getError());
        // NEW_TASK lets the activity start from a context that is not an activity. Combined with
        // MULTIPLE_TASK, it opens a new task each time instead of reusing an existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return Result.Success;
    }

    /**
     * Here the item is marked as already in the carousel, since CMS is reporting the addition. A
     * communication failure disconnects and returns Failure.
     */
    private Result notifyCarouselAdd(CMSServer cmsServer, Uri sourceUri, Uri libraryUri, String itemId) {
        try {
            addToCarousel(cmsServer, itemId, true, false);
            return Result.Success;
        } catch(CommunicationException ex) {
            LOG.error("Error updating CMS on notify:carousel_add", ex);
            cmsServer.disconnect();
        }
        return Result.Failure;
    }

    private Result notifyCarouselRemove(CMSServer cmsServer, DocumentsRow item) {
        try {
            LegacyCmsAdapter.removeFromCarouselSync(cmsServer, item);
            return Result.Success;
        } catch(CommunicationException ex) {
            LOG.error("Error updating CMS on notify:carousel_remove", ex);
            cmsServer.disconnect();
        }
        return Result.Failure;
    }

    /**
     * Any download state other than IDLE counts as already downloading.
     */
    public boolean isAlreadyDownloading(String documentId) {
        return LegacyZicoApplication.getDownloadManager().getDownloadState(documentId) != DownloadState.IDLE;
    }

    @Override
    public Result execute(CMSServer cmsServer, Uri sourceUri, Uri libraryUri, String id, String verb) {
        LOG.debug("Received callback from CMS ( SourceUri: {} LibraryUri: {} Item ID: {} Verb: {}", sourceUri, libraryUri, id, verb);
        try {
            // The id is rewritten before the lookup, so delete and cancel_download below receive
            // the object id, not the raw CMS key.
            id = ConversionUtil.cmsItemKeyToObjectId(id);
            DocumentsRow item = DatabaseImpl.getInstance().getDocument(id);
            // A row missing from the database fails without touching anything, and the finally
            // block still disconnects.
            if(item == null) {
                LOG.error("Received callback for file that is no longer in the DB: " + id);
                return Result.Failure;
            }

            if(verb.equalsIgnoreCase("open")) {
                // An item already on the device is opened; otherwise the open verb starts a
                // download instead.
                if(item.isDevice()) {
                    return open(cmsServer, sourceUri, libraryUri, item, verb);
                } else {
                    return download(cmsServer, sourceUri, libraryUri, item);
                }
            } else if (verb.equalsIgnoreCase("download")) {
                // An item with a recorded error shows the error dialog instead of retrying. An
                // item in any non-IDLE state returns Success without starting a second download.
                if(item.hasError()) {
                    return showErrorDialog(cmsServer, sourceUri, libraryUri, item);
                } else if(isAlreadyDownloading(item.objectId)) {
                    // Skip duplicate download requests
                    LOG.debug("Item is already downloading {}, skipping request", item.objectId);
                    return Result.Success;
                }
                return download(cmsServer, sourceUri, libraryUri, item);
            } else if (verb.equalsIgnoreCase("delete")) {
                return delete(cmsServer, sourceUri, libraryUri, id, verb);
            } else if (verb.equalsIgnoreCase("archive")) {
                // Archiving removes the item from local storage
                LOG.debug("CMSCallback Verb: archive for itemId : {} deleting document from device", id);
                return delete(cmsServer, sourceUri, libraryUri, id, verb);
            } else if (verb.equalsIgnoreCase("cancel_download")) {
                return cancelDownload(cmsServer, sourceUri, libraryUri, id);
            } else if (verb.equalsIgnoreCase("notify:carousel_add")) {
                return notifyCarouselAdd(cmsServer, sourceUri, libraryUri, item.objectId);
            } else if (verb.equalsIgnoreCase("notify:carousel_remove")) {
                return notifyCarouselRemove(cmsServer, item);
            } else if (verb.equalsIgnoreCase("notify:favorites_add")) {
                // We don't care about favorites status
                return Result.Success;
            } else if (verb.equalsIgnoreCase("notify:favorites_remove")) {
                // We don't care about favorites status
                return Result.Success;
            }
            // Unrecognised verbs also answer Success.
            return Result.Success;
        } finally {
            // Runs on every path, including after helpers that have already disconnected on
            // failure.
            cmsServer.disconnect();
        }
    }

    @Override
    public void sync(CMSServer cmsServer, Uri sourceUri) {
        LOG.trace("Received request from CMS Server to Sync");
        // No sync is performed; the connection is only released.
        cmsServer.disconnect();
    }

    /**
     * Add the given objectId to the carousel, optionally marking as already added / accessed
     * @param cmsServer - server to use for adding to the carousel
     * @param objectId - ObjectId of item to add to carousel
     * @param alreadyInCarousel - Whether the item is already in the carousel
     * @param onAccess - Whether the item is being added because it was accessed
     */
    private void addToCarousel(CMSServer cmsServer, String objectId, boolean alreadyInCarousel, boolean onAccess) throws CommunicationException {
        // A new adapter is created per call from the application. The inner operation performs the
        // add over the given server, and its CommunicationException propagates to the caller.
        LegacyCmsAdapter adapter = LegacyZicoApplication.from(context).createCmsAdapter();
        LegacyCmsAdapter.CmsAddToCarouselOperation op = adapter.new CmsAddToCarouselOperation(objectId, alreadyInCarousel, onAccess);
        op.doWork(cmsServer);
    }

}
