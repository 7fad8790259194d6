/*
 * Publishes document rows to the CMS content service and keeps their thumbnails on disk. Each
 * public entry point wraps its work in a CmsOperation and passes it to executeCmsOperation. That
 * method connects through CMSApi, and the connection callback runs the operation inside a CmsTask,
 * which releases the server afterwards when closeConnection is set. The operations share two
 * helpers: writeFullIconsToDiskIfNecessary renders a small PNG and a large JPEG icon per document
 * into a private cache directory under hashed names, and buildDocItem maps a row's location and
 * download state onto a DocItem. Item ids sent to CMS carry the CLDDRV/ prefix, which
 * removeIdPrefix strips again. Download progress is reported by a listener plus a polling thread
 * that keeps its own connection open until the download ends.
 */
package com.amazon.clouddrive.cms;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.android.widget.AmazonTextView;
import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.ObjectChangeNotifier;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.localstorage.DocumentsRow;
import com.amazon.clouddrive.task.ExceptionTask;
import com.amazon.clouddrive.viewadapter.Icon;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.DocItem;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.Progress;
import com.amazon.kindle.cms.api.SortableName;
import com.amazon.kindle.cms.api.SyncIdentifier;
import com.amazon.kindle.cms.api.Thumbnail;
import com.amazon.kindle.cms.api.Update;
import com.amazon.zico.R;
import com.amazon.zico.Utils;
import com.amazon.zico.ZicoApplication;
import com.amazon.zico.metrics.DetMetrics;
import com.amazon.zico.viewadapter.DocsListingObject;
import com.amazon.zico.viewadapter.LocalFileViewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

public class CmsAdapter
{
    /**
     * A unit of work against a connected CMSServer; executeCmsOperation supplies the server once
     * the connection callback fires, so doWork never has to connect itself.
     */
    private interface CmsOperation
    {
        public void doWork(CMSServer server) throws CommunicationException;
    }

    /**
     * Refreshes the item in CMS with current thumbnails and a fresh update date, then pins it to
     * the carousel unless alreadyAdded says it is already there; the public addToCarousel always
     * passes false.
     */
    public class CmsAddToCarouselOperation implements CmsOperation
    {
        private final DocumentsRow row;
        private final boolean      alreadyAdded;

        public CmsAddToCarouselOperation(DocumentsRow file, boolean alreadyAdded)
        {
            this.row = file;
            this.alreadyAdded = alreadyAdded;
        }

        @Override
        public void doWork(CMSServer server) throws CommunicationException
        {
            // Declared outside the try so the finally block can close whatever update was begun;
            // if beginUpdate throws, this stays null and nothing is closed.
            Update update = null;
            try
            {
                update = server.beginUpdate(getSourceUri());
                // Thumbnails are produced first because the DocItem stores their file paths; files
                // that already exist are reused as they are.
                Thumbnail thumbs = writeFullIconsToDiskIfNecessary(row.mimeType,
                        CloudDriveFile.getDisplayName(row.name),
                        row.objectId, row.extension);
                // Passing new Date() replaces row.lastTouched as the item's update date.
                final DocItem item = buildDocItem(row, thumbs, new Date());
                update.updateItem(item);
                if(alreadyAdded)
                {
                    LOG.debug("already added to carousel, skipping: objectId={}", row.objectId);
                }
                else
                {
                    // The carousel call must use the same prefixed id that buildDocItem gave the
                    // DocItem, or the two would refer to different items.
                    String cmsId = addIdPrefix(row.objectId);
                    server.addToCarousel("-", DocItem.getLibraryUri(), cmsId, true);
                    LOG.debug("added to carousel: objectId={}, cmsId={}", row.objectId, cmsId);
                }
            }
            finally
            {
                if (update != null)
                {
                    try
                    {
                        // A failure on close is only logged, so it never replaces an exception
                        // already thrown from the try body.
                        update.close();
                    }
                    catch (CommunicationException e)
                    {
                        LOG.warn("Communication exception with CMS on closing update", e);
                    }
                }
            }
        }
    }

    /**
     * Updates the item's metadata and then unpins it from the carousel; the one-argument
     * constructor marks the item as already removed, so only the metadata refresh is done.
     */
    public class CmsRemoveFromCarouselOperation implements CmsOperation
    {
        private final DocumentsRow row;
        private final boolean      explicitlyRemoved;
        private final boolean      alreadyRemoved;

        public CmsRemoveFromCarouselOperation(DocumentsRow row, boolean explicitlyRemoved)
        {
            this.row = row;
            this.explicitlyRemoved = explicitlyRemoved;
            this.alreadyRemoved = false;
        }

        public CmsRemoveFromCarouselOperation(DocumentsRow row)
        {
            this.row = row;
            this.explicitlyRemoved = false;
            this.alreadyRemoved = true;
        }

        @Override
        public void doWork(CMSServer server) throws CommunicationException
        {
            Update update = null;
            try
            {
                update = server.beginUpdate(getSourceUri());
                Thumbnail thumbs = writeFullIconsToDiskIfNecessary(row.mimeType,
                        CloudDriveFile.getDisplayName(row.name),
                        row.objectId, row.extension);
                // A null override keeps row.lastTouched as the item's update date, unlike the add
                // path, which stamps the current time.
                DocItem item = buildDocItem(row, thumbs, null);
                update.updateItem(item);
                // explicitlyRemoved is forwarded unchanged; with alreadyRemoved set, the carousel
                // is not touched at all.
                if(!alreadyRemoved)
                    server.removeFromCarousel("-", DocItem.getLibraryUri(), addIdPrefix(row.objectId), explicitlyRemoved);
            }
            finally
            {
                if (update != null)
                {
                    try
                    {
                        update.close();
                    }
                    catch (CommunicationException e)
                    {
                        LOG.warn("Communication exception with CMS on closing update", e);
                    }
                }
            }
            LOG.debug("done removing from carousel");
        }
    }

    /**
     * Sends every row through one bulk update session, opened with beginBulkUpdate, instead of one
     * session per row; each row still gets its thumbnails checked and written when missing.
     */
    private class CmsBulkUpdateOperation implements CmsOperation
    {
        private final Collection<DocumentsRow> rows;

        public CmsBulkUpdateOperation(Collection<DocumentsRow> rows)
        {
            this.rows = rows;
        }

        @Override
        public void doWork(CMSServer server) throws CommunicationException
        {
            Update update = null;
            try
            {
                update = server.beginBulkUpdate(getSourceUri());
                for (DocumentsRow row : rows)
                {
                    // A null entry is skipped with a warning, so one bad element does not abort
                    // the rest of the batch.
                    if (row == null)
                    {
                        LOG.warn("CmsBulkUpdateOperation: row is null!");
                        continue;
                    }
                    Thumbnail thumbs = writeFullIconsToDiskIfNecessary(row.mimeType,
                                                                        CloudDriveFile.getDisplayName(row.name),
                                                                        row.objectId,
                                                                        row.extension);
                    DocItem item = buildDocItem(row, thumbs, new Date());
                    update.updateItem(item);
                }
            }
            finally
            {
                if (update != null)
                {
                    try
                    {
                        update.close();
                    }
                    catch (CommunicationException e)
                    {
                        LOG.warn("Communication exception with CMS on closing update", e);
                    }
                }
            }
            LOG.debug("done adding/updating in CMS");
        }
    }

    /**
     * Deletes items by their prefixed ids in a single bulk session; thumbnail files on disk are
     * left in place.
     */
    private class CmsBulkRemoveOperation implements CmsOperation
    {
        private final Collection<String> objectIds;

        public CmsBulkRemoveOperation(Collection<String> objectIds)
        {
            this.objectIds = objectIds;
        }

        @Override
        public void doWork(CMSServer server) throws CommunicationException
        {
            Update update = null;
            try
            {
                update = server.beginBulkUpdate(getSourceUri());
                for (String objectId : objectIds)
                {
                    // Callers pass raw object ids, so the prefix is added here to match the ids
                    // under which items were stored.
                    String cmsId = addIdPrefix(objectId);
                    update.deleteItem("-", DocItem.getLibraryUri(), cmsId);
                    LOG.debug("removed from CMS: objectId={}, cmsId={}", objectId, cmsId);
                }
            }
            finally
            {
                if (update != null)
                {
                    try
                    {
                        update.close();
                    }
                    catch (CommunicationException e)
                    {
                        LOG.error("Communication exception with CMS on closing update", e);
                    }
                }
            }
            LOG.debug("done removing from CMS");
        }
    }

    /**
     * Opens and immediately closes a sync for this app's source URI with no items reported in
     * between; the method relies on that empty sync to clear the source's items.
     */
    private class CmsRemoveAllOperation implements CmsOperation
    {
        @Override
        public void doWork(CMSServer server) throws CommunicationException
        {
            server.beginSync(getSourceUri());
            server.endSync(getSourceUri());
            LOG.debug("done removing all from CMS");
        }
    }

    private class RemoveFromFavoritesOperation implements CmsOperation
    {
        private final DocsListingObject object;
        private final boolean explicitlyRemoved;

        public RemoveFromFavoritesOperation(DocsListingObject object,
                                            boolean explicitlyRemoved)
        {
            this.object            = object;
            this.explicitlyRemoved = explicitlyRemoved;
        }

        @Override
        public void doWork(CMSServer server) throws CommunicationException
        {
            // The same producer id as the one addToFavorites sent.
            String cmsId = getCMSProducerId(object);

            // explicitlyRemoved is passed through, so CMS can tell a user action from an automatic
            // removal.
            server.removeFavorite("-", DocItem.getLibraryUri(), cmsId, explicitlyRemoved);
            LOG.debug("done removing favorite from CMS: {}", cmsId);
        }
    }

    /**
     * Adds a favorite under the producer id from getCMSProducerId; only CloudDriveFile and
     * LocalFileViewAdapter objects get the CLDDRV/ prefix, and the same rule keeps
     * RemoveFromFavoritesOperation's id in step.
     */
    private class AddToFavoritesOperation implements CmsOperation
    {
        private final DocsListingObject object;
        private final boolean explicitlyAdded;

        public AddToFavoritesOperation(DocsListingObject object, boolean explicitlyAdded)
        {
            this.object = object;
            this.explicitlyAdded = explicitlyAdded;
        }

        @Override
        public void doWork(CMSServer server) throws CommunicationException
        {
            // Sent to addFavorite as its position argument.
            int outPosition = -1;
            String objectId = object.getObjectId();
            String cmsId = getCMSProducerId(object);
            Uri libraryUri = DocItem.getLibraryUri();
            server.addFavorite("-", libraryUri, cmsId, outPosition, explicitlyAdded);
            LOG.debug("done adding favorite to CMS: objectId={}, cmsId={}", objectId, cmsId);
        }
    }

    /**
     * Refreshes one item in its own update session; CmsProgressNotifier.doCmsUpdate and the
     * two-argument updateItemInCms reuse it on a server they already hold.
     */
    private class CmsUpdateOperation implements CmsOperation
    {
        private final DocumentsRow row;

        public CmsUpdateOperation(DocumentsRow row)
        {
            this.row = row;
        }

        @Override
        public void doWork(CMSServer server) throws CommunicationException
        {
            Update update = null;
            try
            {
                update = server.beginUpdate(getSourceUri());
                Thumbnail thumbs = writeFullIconsToDiskIfNecessary(row.mimeType,
                        CloudDriveFile.getDisplayName(row.name),
                        row.objectId, row.extension);
                final DocItem item = buildDocItem(row, thumbs, new Date());
                update.updateItem(item);
            }
            finally
            {
                if (update != null)
                {
                    try
                    {
                        update.close();
                    }
                    catch (CommunicationException e)
                    {
                        LOG.warn("Communication exception with CMS on closing update", e);
                    }
                }
            }
            LOG.debug("done adding/updating in CMS: objectId={}", row.objectId);
        }
    }

    /**
     * Redraws both thumbnails for every row before updating, because the title is drawn into the
     * image and writeFullIconsToDiskIfNecessary would keep the stale files.
     */
    private class CmsUpdateWithRenameOperation implements CmsOperation
    {
        private final Collection<DocumentsRow> rows;

        public CmsUpdateWithRenameOperation(Collection<DocumentsRow> rows)
        {
            this.rows = rows;
        }

        @Override
        public void doWork(CMSServer server) throws CommunicationException
        {
            Update update = null;
            try
            {
                update = server.beginUpdate(getSourceUri());
                for(DocumentsRow row : rows)
                {
                    Thumbnail thumbs = rewriteIconsWithNewName(row);
                    final DocItem item = buildDocItem(row, thumbs, new Date());
                    update.updateItem(item);
                    // The thumbnail paths depend only on the object id and the hash key, so they
                    // do not change on rename; CMS is told explicitly that the images behind those
                    // paths changed.
                    server.notifyThumbnailChange(DocItem.getLibraryUri(), item.getId());
                }
            }
            finally
            {
                if(update != null)
                {
                    try
                    {
                        update.close();
                    }
                    catch (CommunicationException e)
                    {
                        LOG.warn("Communication exception with CMS on closing update", e);
                    }
                }
            }
            LOG.debug("done updating with rename in CMS");
        }
    }

    /**
     * Streams download progress for one document. The constructor builds the DocItem once on the
     * caller's thread. doWork keeps the server, starts the polling thread and registers for pin
     * callbacks, which update progress and request full item updates. The thread pushes progress
     * every REPORT_INTERVAL ms and owns the connection, since this operation is run with
     * closeConnection false.
     */
    private class CmsProgressNotifier extends ObjectChangeNotifier.SimpleOnObjectChangeListener implements CmsOperation
    {
        private CMSServer server;
        private ReportProgressThread thread;
        /**
         * A field initializer, so it runs before the constructor body.
         */
        private final Uri sourceUri = getSourceUri();
        private final DocItem docItem;
        private final String objectId;
        /**
         * Written by the pin callbacks and read by the reporter thread on each tick.
         */
        private Progress progress;
        /**
         * Touched only through the synchronized accessors below, so a request set by a callback is
         * seen by the reporter thread.
         */
        private boolean updateNextTime = false;

        public CmsProgressNotifier(final DocumentsRow row)
        {
            final Thumbnail thumbs = writeFullIconsToDiskIfNecessary(row.mimeType,
                                                                     CloudDriveFile.getDisplayName(row.name),
                                                                     row.objectId,
                                                                     row.extension);
            docItem     = buildDocItem(row, thumbs, new Date());
            // Used both to match callback ids and as the key for Database.getDocument in the
            // reporter loop.
            objectId    = row.id;
            progress    = Progress.fromPercentage(0);
        }

        @Override
        public void doWork(CMSServer server) throws CommunicationException
        {
            this.server = server;
            this.thread = new ReportProgressThread();
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            // Registered after the thread starts; events that arrive before this point are missed,
            // but the thread still rereads the row every tick.
            ObjectChangeNotifier.getInstance().addListener(this);
        }

        @Override
        public void onPinProgress(String objectId, int bytesCompleted, int bytesTotal)
        {
            if (objectId.equals(this.objectId))
            {
                // Integer truncation of the ratio: 512 of 2048 bytes gives 0.25, so 25; 1999 of
                // 2000 gives 99.95, so 99, which means 100 only appears once every byte has
                // arrived.
                int progressPercent = (int) (((double)bytesCompleted / (double)bytesTotal) * 100);
                this.progress = Progress.fromPercentage(progressPercent);
            }
        }

        @Override
        public void onPinQueued(String objectId)
        {
            if (objectId.equals(this.objectId))
            {
                // Queued and started change the item's location, which needs a full item update
                // rather than a progress report, so the next tick is asked to send one.
                setUpdateNextTime();
            }
        }

        @Override
        public void onPinStart(String objectId)
        {
            if (objectId.equals(this.objectId))
            {
                setUpdateNextTime();
            }
        }

        @Override
        public void onPinComplete(String objectId)
        {
            if (objectId.equals(this.objectId))
            {
                // Only stops the callbacks; the reporter thread ends by itself once the row's
                // download state leaves the downloading states.
                ObjectChangeNotifier.getInstance().removeListener(this);
            }
        }

        private synchronized void setUpdateNextTime()
        {
            updateNextTime = true;
        }

        /**
         * Reads and clears in one synchronized step, so a request set between the read and the
         * clear cannot be lost.
         */
        private synchronized boolean getAndUnsetUpdateNextTime()
        {
            boolean retVal = updateNextTime;
            updateNextTime = false;
            return retVal;
        }

        /**
         * These are the same three states that buildDocItem maps to the queued and active
         * downloading locations.
         */
        private boolean isDownloading(final String downloadState)
        {
            return "queued".equals(downloadState) ||
                   "started".equals(downloadState) ||
                   "running".equals(downloadState);
        }

        /**
         * Runs the full update on this notifier's open connection rather than opening a new one.
         */
        private void doCmsUpdate(final DocumentsRow row) throws CommunicationException
        {
            CmsUpdateOperation op = new CmsUpdateOperation(row);
            op.doWork(server);
        }

        private class ReportProgressThread extends Thread
        {
            /**
             * Milliseconds between progress reports, passed to Thread.sleep.
             */
            private static final long REPORT_INTERVAL = 200;

            @Override
            public void run()
            {
                try
                {
                    while (!Thread.interrupted())
                    {
                        // The flag is taken before the row lookup, so a request made during this
                        // tick is handled on the next one.
                        boolean shouldDoCmsUpdate = getAndUnsetUpdateNextTime();
                        // The row is reread on every tick, so state changes written by the
                        // download code are picked up.
                        DocumentsRow row = Database.getInstance().getDocument(objectId);
                        if (row == null)
                        {
                            LOG.warn("Got a null row in ReportProgressThread. Cleaning up.");
                            return;
                        }

                        // Once the download has finished or failed, one last full update publishes
                        // the final location before the thread exits.
                        if (!isDownloading(row.downloadState))
                        {
                            LOG.debug("Stopping CMS ReportProgressThread");
                            doCmsUpdate(row);
                            return;
                        }

                        // Sends only the latest percentage against the DocItem built at
                        // construction; the location it carries is refreshed only by doCmsUpdate.
                        docItem.reportDownloadProgressChange(server, sourceUri, progress);

                        if (shouldDoCmsUpdate)
                            doCmsUpdate(row);

                        // An interrupt during the sleep ends the loop through
                        // InterruptedException; an interrupt between sleeps ends it through the
                        // while check.
                        Thread.sleep(REPORT_INTERVAL);
                    }
                }
                catch (CommunicationException e)
                {
                    LOG.warn("error reporting download progress to CMS");
                }
                catch (InterruptedException e)
                {
                    LOG.debug("interrupted reporting download progress to CMS");
                }
                finally
                {
                    // This is where the notifier's connection is released, on every exit path,
                    // including the null-row and finished cases.
                    server.disconnect();
                }
            }
        }
    }

    /**
     * Runs an operation as an ExceptionTask. Exceptions from doWork go to onFail, which only logs
     * them. onComplete disconnects only when closeConnection is set and otherwise leaves the
     * server to the operation.
     */
    private static class CmsTask extends ExceptionTask<Void, Void>
    {
        private final CmsOperation operation;
        private final CMSServer    server;
        private final boolean      closeConnection;

        public CmsTask(CmsOperation op, CMSServer server, boolean closeConnection)
        {
            this.operation = op;
            this.server = server;
            this.closeConnection = closeConnection;
        }

        @Override
        protected void doOrDoNot(Void... params) throws CommunicationException
        {
            operation.doWork(server);
        }

        @Override
        protected void onFail(final Exception e)
        {
            LOG.error("Exception with CMS during doWork()", e);
        }

        @Override
        protected void onComplete()
        {
            if (closeConnection)
                server.disconnect();
        }
    }

    private static final Logger LOG = Utils.getLogger(CmsAdapter.class);
    private static final String AUTHOR_NAME = "";
    private static final String AUTHOR_NAME_SORTABLE = "";
    /**
     * File name stem of the small PNG thumbnails; the large JPEG thumbnails use the stem on the
     * next line.
     */
    private static final String THUMBNAIL_PREFIX = "docs_cms_icon";
    private static final String LARGE_THUMBNAIL_PREFIX = "docs_cms_large_icon";
    /**
     * Used for inflating icon layouts, reading dimensions and locating the files directory.
     */
    private final Context context;

    public CmsAdapter(final Context context)
    {
        this.context = context;
    }

    /**
     * Writes each of the two thumbnails only if its file is missing and returns both paths either
     * way. An existing file counts as current even if the title has changed, which is why the
     * rename path calls rewriteIconsWithNewName instead. The third Thumbnail argument is always
     * null here.
     */
    private Thumbnail writeFullIconsToDiskIfNecessary(String mimeType,
                                                      String title,
                                                      String objectId,
                                                      String extension)
    {
        final File directory = getThumbnailDirectory();
        final File smallThumbnailName = generateSmallThumbnailPath(directory, objectId);
        final File largeThumbnailName = generateLargeThumbnailPath(directory, objectId);
        final Icon.Resources resources = Icon.getResourcesForMimeType(mimeType);
        int drawableResourceId;

        if (!(smallThumbnailName.exists()))
        {
            drawableResourceId = resources.smallResource;
            LOG.debug ("Calling writeSmallCmsIconWithTitle with title : " + title);
            writeSmallCmsIconWithTitle(smallThumbnailName,
                                       drawableResourceId,
                                       title);
        }

        if (!(largeThumbnailName.exists()))
        {
            drawableResourceId = resources.largeResource;
            writeCarouselIconWithTitle(largeThumbnailName,
                                       drawableResourceId,
                                       title);
        }

        return new Thumbnail(largeThumbnailName.getAbsolutePath(),
                             smallThumbnailName.getAbsolutePath(),
                             null);
    }

    /**
     * Unconditional counterpart of writeFullIconsToDiskIfNecessary: both files are overwritten at
     * the same hashed paths with the row's current display name.
     */
    private Thumbnail rewriteIconsWithNewName(DocumentsRow row)
    {
        final String objectId = row.objectId;
        final String mimeType = row.mimeType;
        final String title = CloudDriveFile.getDisplayName(row.name);
        final File directory = getThumbnailDirectory();
        final File smallThumbnailName = generateSmallThumbnailPath(directory, objectId);
        final File largeThumbnailName = generateLargeThumbnailPath(directory, objectId);
        final Icon.Resources resources = Icon.getResourcesForMimeType(mimeType);
        int drawableResourceId;

        drawableResourceId = resources.smallResource;
        writeSmallCmsIconWithTitle(smallThumbnailName,
                drawableResourceId,
                title);
        LOG.debug("re-wrote small " + smallThumbnailName.getAbsolutePath());

        drawableResourceId = resources.largeResource;
        writeCarouselIconWithTitle(largeThumbnailName,
                drawableResourceId,
                title);
        LOG.debug("re-wrote large " + largeThumbnailName.getAbsolutePath());

        return new Thumbnail(largeThumbnailName.getAbsolutePath(),
                smallThumbnailName.getAbsolutePath(),
                null);
    }

    /**
     * Renders an icon off-screen: inflates the layout, sets the image and title, measures and lays
     * it out within fixedWidth by fixedHeight, draws it into a bitmap of the measured size and
     * saves that bitmap with atomicWriteBitmapToFile.
     */
    private void writeIconWithTitle(final File iconFile, final int backgroundResourceId, final int imageResourceId,
                                     int fixedWidth, int fixedHeight, final String title, final Bitmap.CompressFormat compressFormat)
    {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View layout = layoutInflater.inflate(backgroundResourceId, null);
        ImageView baseImage = (ImageView) layout.findViewById(R.id.icon_image);
        baseImage.setImageResource(imageResourceId);
        AmazonTextView titleTextView = (AmazonTextView) layout.findViewById(R.id.icon_title);
        titleTextView.setText(title);
        LOG.debug("Writing title : " + title + " to icon.");
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // AT_MOST caps the view at the fixed size while letting it come out smaller, so the bitmap
        // can be smaller than the configured dimension.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(fixedWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.AT_MOST);
        layout.measure(widthSpec, heightSpec);
        // A detached view has no bounds until layout runs; drawing without this step would place
        // every child at zero size.
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        final Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);
        atomicWriteBitmapToFile(bitmap, iconFile, compressFormat);
    }

    private void writeSmallCmsIconWithTitle(final File iconFile, final int resourceId, final String title)
    {
        int fixedHeight = (int)context.getResources().getDimension(R.dimen.cms_small_icon_height);
        int fixedWidth = (int)context.getResources().getDimension(R.dimen.cms_small_icon_width);
        // Small icons are saved as PNG to match the .png extension that generateSmallThumbnailPath
        // gives them.
        writeIconWithTitle(iconFile, R.layout.cms_small_icon, resourceId, fixedWidth, fixedHeight, title, Bitmap.CompressFormat.PNG);
    }

    private void writeCarouselIconWithTitle(final File iconFile, final int resourceId, final String title)
    {
        int fixedHeight = (int)context.getResources().getDimension(R.dimen.carousel_icon_height);
        int fixedWidth = (int)context.getResources().getDimension(R.dimen.carousel_icon_width);
        // Carousel icons are saved as JPEG to match the .jpg extension that
        // generateLargeThumbnailPath gives them.
        writeIconWithTitle(iconFile, R.layout.carousel_icon, resourceId, fixedWidth, fixedHeight, title, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Batch form of the small-icon writer: inflates, measures and allocates the bitmap once, then
     * reuses that one view, bitmap and canvas for every row whose file is missing. Returns how
     * many icons atomicWriteBitmapToFile reported as written, so rows with existing files add 0.
     */
    public int writeSmallIconsToDiskBatch(Collection<DocumentsRow> documentsRows)
    {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View layout = layoutInflater.inflate(R.layout.cms_small_icon, null);
        ImageView baseImage = (ImageView) layout.findViewById(R.id.icon_image);
        AmazonTextView titleTextView = (AmazonTextView) layout.findViewById(R.id.icon_title);

        int sourceHeight = (int) context.getResources().getDimension(R.dimen.cms_small_icon_height);
        int sourceWidth = (int) context.getResources().getDimension(R.dimen.cms_small_icon_width);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(sourceWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(sourceHeight, View.MeasureSpec.AT_MOST);
        // Measuring happens before any image or title is set, and the loop never measures again,
        // so every icon in the batch has this one size.
        layout.measure(widthSpec, heightSpec);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        final File thumbnailDirectory = getThumbnailDirectory();
        final Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        int iconsWritten = 0;
        for (DocumentsRow documentsRow : documentsRows)
        {
            final File iconFile = generateSmallThumbnailPath(thumbnailDirectory, documentsRow.objectId);
            if (!(iconFile.exists()))
            {
                Icon.Resources backgroundIconResources = Icon.getResourcesForMimeType(documentsRow.mimeType);
                baseImage.setImageResource(backgroundIconResources.smallResource);
                titleTextView.setText(CloudDriveFile.getDisplayName(documentsRow.name));
                LOG.debug("writeSmallIconsToDiskBatch - writing title : " + CloudDriveFile.getDisplayName(documentsRow.name) + " to icon.");
                // Each draw goes onto the same shared bitmap, which is written out right after,
                // before the next row changes the view.
                layout.draw(canvas);
                iconsWritten += atomicWriteBitmapToFile(bitmap, iconFile, Bitmap.CompressFormat.PNG);
            }
        }
        return iconsWritten;
    }

    /**
     * Large-icon batch writer; it works the same way as writeSmallIconsToDiskBatch but uses the
     * carousel layout, the large drawable and JPEG output.
     */
    public int writeLargeIconsToDiskBatch(Collection<DocumentsRow> documentsRows)
    {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View layout = layoutInflater.inflate(R.layout.carousel_icon, null);
        ImageView baseImage = (ImageView) layout.findViewById(R.id.icon_image);
        AmazonTextView titleTextView = (AmazonTextView) layout.findViewById(R.id.icon_title);

        int sourceHeight = (int)context.getResources().getDimension(R.dimen.carousel_icon_height);
        int sourceWidth = (int)context.getResources().getDimension(R.dimen.carousel_icon_width);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(sourceWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(sourceHeight, View.MeasureSpec.AT_MOST);
        layout.measure(widthSpec, heightSpec);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        final File directory = getThumbnailDirectory();
        final Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        int iconsWritten = 0;
        for (DocumentsRow documentsRow : documentsRows)
        {
            final File iconFile = generateLargeThumbnailPath(directory, documentsRow.objectId);
            if (!(iconFile.exists()))
            {
                Icon.Resources backgroundIconResources = Icon.getResourcesForMimeType(documentsRow.mimeType);
                baseImage.setImageResource(backgroundIconResources.largeResource);
                titleTextView.setText(CloudDriveFile.getDisplayName(documentsRow.name));
                layout.draw(canvas);
                iconsWritten += atomicWriteBitmapToFile(bitmap, iconFile, Bitmap.CompressFormat.JPEG);
            }
        }
        return iconsWritten;
    }

    /**
     * Compresses the bitmap into "<final path>.temp" and then renames it onto the final name, so
     * readers of the final path do not see a half-written file. It returns 1 after a write and 0
     * when opening or writing the stream throws IOException, which callers add to their batch
     * counts.
     */
    private int atomicWriteBitmapToFile(Bitmap bitmap, File finalFileName, Bitmap.CompressFormat format)
    {
        int successfulWrites = 1;
        FileOutputStream iconPngOutputStream = null;

        File writingFile = null;
        try
        {
            writingFile = new File(finalFileName.getAbsolutePath() + ".temp");
            iconPngOutputStream = new FileOutputStream(writingFile);
            // The quality value of 85 applies to JPEG output; Android's PNG encoding is lossless
            // and ignores it.
            bitmap.compress(format, 85, iconPngOutputStream);
        }
        catch (IOException e)
        {
            LOG.error("Exception writing thumbnail", e);
            // Returning from the catch still runs the finally block, so the stream is closed on
            // this path too.
            return 0;
        }
        finally
        {
            IOUtils.closeQuietly(iconPngOutputStream);
        }

        // Reaching this point means the try block completed, so the temp file has been created and
        // written.
        if (writingFile != null)
        {
            writingFile.renameTo(finalFileName);
            finalFileName.setReadable(true, false); // allow CMS to read it
        }

        return successfulWrites;
    }

    private String getPackageName()
    {
        return context.getPackageName();
    }

    /**
     * @return URI identifying this app as the source of CMS data
     */
    private Uri getSourceUri()
    {
        // The package name is parsed as-is into a URI, and that URI is the source key shared by
        // every update, bulk update and sync this class starts.
        return Uri.parse(getPackageName());
    }

    /**
     * @return The directory holding the generated thumbnails.
     */
    public static File getThumbnailDirectory(Context context)
    {
        // Static so other code can find the directory without an adapter; unlike the private
        // overload, it neither creates the directory nor changes its permissions.
        return new File(context.getFilesDir(), ".imagecache");
    }

    /**
     * @return The thumbnail directory, created if needed and made accessible to other apps.
     */
    private File getThumbnailDirectory()
    {
        File directory = getThumbnailDirectory(context);
        // mkdirs does no harm when the directory already exists, so this runs on every lookup.
        directory.mkdirs();
        directory.setExecutable(true, false); // allow CMS to access this directory
        return directory;
    }

    /**
     * Derives the file-name part for an object's thumbnails: MD5 over the object id's UTF-8 bytes
     * followed by a per-install key from the identity manager, written out in hex. If the key is
     * absent, one is generated and stored, so later calls reuse it and names stay stable. If MD5
     * or UTF-8 is unavailable, the raw object id is returned unchanged.
     */
    private String generateThumbNameHash(final String objectId)
    {
        String objectIdBlob = objectId;
        byte[] thumbHashKey = ZicoApplication.from(context).identityManager.getThumbNameHashKey();

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(objectId.getBytes("UTF-8"));
            if(thumbHashKey == null)
            {
                LOG.debug("Thumbnail hash seed is empty. (Probably didn't receive ftue_free_for_all intent.) Creating new one.");
                thumbHashKey = ZicoApplication.from(context).identityManager.generateAndStoreThumbNameHashKey();
            }
            md.update(thumbHashKey);
            byte[] byteData = md.digest();

            //convert the byte to hex format method
            StringBuffer sb = new StringBuffer();
            for (byte aByteData : byteData)
                sb.append(Integer.toHexString(0xFF & aByteData));

            objectIdBlob = sb.toString();
        }
        catch (NoSuchAlgorithmException ignored) {}
        catch (UnsupportedEncodingException ignored) {}
        return objectIdBlob;
    }

    private File generateSmallThumbnailPath(final File directory, final String objectId)
    {
        String encodedObjectId = generateThumbNameHash(objectId);
        // Gives names such as docs_cms_icon_<hash>.png; the same object id and key always give the
        // same file, which the exists checks and the rename rewrite depend on.
        return new File(directory, THUMBNAIL_PREFIX + "_" + encodedObjectId + ".png");
    }

    private File generateLargeThumbnailPath(final File directory, final String objectId)
    {
        String encodedObjectId = generateThumbNameHash(objectId);
        // Large counterpart, docs_cms_large_icon_<hash>.jpg, built from the same hash, so both
        // files of an object share it.
        return new File(directory, LARGE_THUMBNAIL_PREFIX + "_" + encodedObjectId + ".jpg");
    }

    /**
     * Maps a row onto a DocItem. Rows produced by the Reader app are refused with
     * IllegalArgumentException. Location and download progress come from row.location first, then
     * downloadState can override the location. The item id carries the CLDDRV/ prefix, while the
     * SyncIdentifier keeps the raw object id.
     */
    private DocItem buildDocItem(DocumentsRow row, Thumbnail thumbs, Date lastUpdateOverride)
    {
        if (row.isProducedByReaderApp())
            throw new IllegalArgumentException("Trying to update document produced by Reader app! id:" + row.objectId);

        EnumSet<DocItem.UserStatusFlag> userStatusFlags;
        // Only the New flag is ever set here; an unset isNew gives an empty flag set.
        if (row.isNew)
            userStatusFlags = EnumSet.of(DocItem.UserStatusFlag.New);
        else
            userStatusFlags = EnumSet.noneOf(DocItem.UserStatusFlag.class);

        String authorName = AUTHOR_NAME;
        String authorNameSortable = AUTHOR_NAME_SORTABLE;

        String title = CloudDriveFile.getDisplayName(row.name);

        ItemLocation location;
        Progress downloadProgress;

        // Any location value other than these two, including null, falls to the cloud case with 0%
        // progress.
        if ("cloud-device".equals(row.location))
        {
            location = ItemLocation.LOCAL;
            downloadProgress = Progress.fromPercentage(100);
        }
        else if ("device".equals(row.location))
        {
            location = ItemLocation.LOCAL_ONLY;
            downloadProgress = Progress.fromPercentage(100);
        }
        else
        {
            location = ItemLocation.CLOUD_DOWNLOADABLE;
            downloadProgress = Progress.fromPercentage(0);
        }

        // Download state wins over location: a "cloud-device" row in state "queued" becomes
        // DOWNLOADING_QUEUED while downloadProgress stays at 100. States not listed here leave the
        // location from above.
        if ("queued".equals(row.downloadState))
            location = ItemLocation.DOWNLOADING_QUEUED;
        else if("started".equals(row.downloadState) || "running".equals(row.downloadState))
            location = ItemLocation.DOWNLOADING_ACTIVE;
        else if("fail".equals(row.downloadState))
            location = ItemLocation.DOWNLOADING_ERROR_FAILED;
        else if("fail_retryable".equals(row.downloadState))
            location = ItemLocation.DOWNLOADING_ERROR_RETRYABLE;
        else if("idle".equals(row.downloadState))
            location = ItemLocation.CLOUD_DOWNLOADABLE;
        else if("success".equals(row.downloadState))
            location = "device".equals(row.location) ? ItemLocation.LOCAL_ONLY : ItemLocation.LOCAL;

        // lastTouched is taken as epoch milliseconds, as the Date constructor expects, and is used
        // only when the caller passes no override.
        Date updatedDate = new Date(row.lastTouched);
        if (lastUpdateOverride != null)
            updatedDate = lastUpdateOverride;

        String updatedBy = "-";

        String idWithPrefix = addIdPrefix(row.objectId);
        // The raw object id, the DOC type and the device-only flag identify the item for sync; the
        // second argument is always null.
        final SyncIdentifier syncKey =
                new SyncIdentifier(row.objectId, null, "DOC", row.isDeviceOnly());

        final DocItem item = new DocItem(idWithPrefix,
                location,
                downloadProgress,
                new SortableName(title, row.sortableName),
                new SortableName(authorName, authorNameSortable),
                EnumSet.noneOf(DocItem.GlobalFlag.class),
                thumbs,
                row.size,
                updatedBy,
                userStatusFlags,
                Progress.fromPercentage(0),
                updatedDate,
                syncKey);

        return item;
    }

    /**
     * Marks items in CMS as produced by this app; addIdPrefix adds it and removeIdPrefix strips
     * it.
     */
    public static final String ID_PREFIX = "CLDDRV/";

    private static String addIdPrefix(String producerId)
    {
        return ID_PREFIX + producerId;
    }

    public static String removeIdPrefix(String idWithPrefix)
    {
        // Strips only when the id is strictly longer than the prefix and starts with it:
        // "CLDDRV/abc" gives "abc", while "CLDDRV/" alone or an unprefixed id comes back unchanged
        // with a warning.
        if (idWithPrefix.length() > ID_PREFIX.length() && ID_PREFIX.equals(idWithPrefix.substring(0, ID_PREFIX.length())))
            idWithPrefix = idWithPrefix.substring(ID_PREFIX.length());
        else
            LOG.warn("Expected prefix on CMS item, didn't find it: " + idWithPrefix);
        return idWithPrefix;
    }

    /**
     * The two prefixes below are what isReaderAppObjectId checks for.
     */
    public static final String PDOC_ID_PREFIX = "AMZNID0/";
    public static final String SIDELOAD_ID_PREFIX = "SDLDID0>";

    public static String convertToPdocId(final String idWithoutPrefix)
    {
        // Wraps a bare id in the PDOC form: "xyz" becomes "AMZNID0/xyz/4/".
        return PDOC_ID_PREFIX +
               idWithoutPrefix +
               "/4/";
    }

    /**
     * A null row is logged and ignored; otherwise the update runs through executeCmsOperation and
     * the connection is released when it completes.
     */
    public void updateItemInCms(DocumentsRow row)
    {
        if (row == null)
        {
            LOG.warn("updateItemInCms: Document row is null!");
        }
        else
        {
            CmsOperation op = new CmsUpdateOperation(row);
            executeCmsOperation(op);
        }
    }

    /**
     * Runs synchronously on a server the caller already holds and never disconnects it;
     * CommunicationException from the update propagates to the caller.
     */
    public void updateItemInCms(DocumentsRow row, CMSServer cmsServer) throws CommunicationException
    {
        if (row == null)
        {
            LOG.warn("updateItemInCms2: Document row is null!");
        }
        else
        {
            CmsOperation op = new CmsUpdateOperation(row);
            op.doWork(cmsServer);
        }
    }

    /**
     * The collection itself is not null-checked; null elements inside it are skipped by
     * CmsBulkUpdateOperation.
     */
    public void updateItemsInCms(Collection<DocumentsRow> rows)
    {
        CmsOperation op = new CmsBulkUpdateOperation(rows);
        executeCmsOperation(op);
    }

    /**
     * Use this after renames, because it rewrites both thumbnails even when their files exist.
     */
    public void updateItemsWithRename(Collection<DocumentsRow> rows)
    {
        CmsOperation op = new CmsUpdateWithRenameOperation(rows);
        executeCmsOperation(op);
    }

    public void addToCarousel(DocumentsRow row)
    {
        CmsOperation op = new CmsAddToCarouselOperation(row, false);
        executeCmsOperation(op);
        // Counted when the operation is submitted, not when CMS confirms it, since
        // executeCmsOperation reports no result.
        incrementMetricCount("AddToCarousel");
    }

    public void removeFromCarousel(DocumentsRow row, boolean explicitlyRemoved)
    {
        CmsOperation op = new CmsRemoveFromCarouselOperation(row, explicitlyRemoved);
        executeCmsOperation(op);
    }

    public void removeFromCms(DocumentsRow row)
    {
        removeFromCms(row.objectId);
    }

    public void removeFromCms(String objectId)
    {
        // Wraps the single id so every removal goes through the one bulk path.
        List<String> objectIds = Arrays.asList(new String[] {objectId});
        removeFromCms(objectIds);
    }

    public void removeFromCms(Collection<String> objectIds)
    {
        CmsOperation op = new CmsBulkRemoveOperation(objectIds);
        executeCmsOperation(op);
    }

    public void removeAllFromCms()
    {
        CmsOperation op = new CmsRemoveAllOperation();
        executeCmsOperation(op);
    }

    public void addToFavorites(DocsListingObject object, boolean explicitlyAdded)
    {
        CmsOperation op = new AddToFavoritesOperation(object, explicitlyAdded);
        executeCmsOperation(op);
        incrementMetricCount("AddToFavorites");
    }

    public void removeFromFavorites(DocsListingObject object, boolean explicitlyRemoved)
    {
        CmsOperation op = new RemoveFromFavoritesOperation(object, explicitlyRemoved);
        executeCmsOperation(op);
        incrementMetricCount("RemoveFromFavorites");
    }

    public void startReportingDownloadProgress(DocumentsRow row)
    {
        CmsOperation op = new CmsProgressNotifier(row);
        // closeConnection is false because CmsProgressNotifier's reporter thread keeps using the
        // server and disconnects it itself.
        executeCmsOperation(op, false);
    }

    private void executeCmsOperation(final CmsOperation operation)
    {
        executeCmsOperation(operation, true);
    }

    private void executeCmsOperation(final CmsOperation operation, final boolean closeConnection)
    {
        // Each call gets the CMSApi instance and makes its own connect request; the operation runs
        // only inside the onConnect callback.
        CMSApi api = CMSApi.instance(context);

        try
        {
            api.connect(new CMSApi.ConnectionCallback()
            {
                @Override
                public void onConnect(CMSServer server)
                {
                    // Each connection gets its own task, and the task decides from closeConnection
                    // whether to disconnect.
                    new CmsTask(operation, server, closeConnection).execute();
                }

                @Override
                public void onDisconnect()
                {
                    LOG.error("CMS Server disconnected");
                }

                @Override
                public void onConnectException(Throwable t) throws RuntimeException
                {
                    LOG.error("onConnectException from CMS", t);
                }
            });
        }
        catch (CommunicationException e)
        {
            // A connect failure is only logged, so the operation is dropped without retry and the
            // caller is not told.
            LOG.error("Communication exception with CMS", e);
        }
    }

    /**
     * Increment of a metric count.
     *
     * @param name Name of the metric.
     */
    private void incrementMetricCount(String name) {
       DetMetrics.incrementMetricCount(name);
    }

    public static String getCMSProducerId(DocsListingObject object)
    {
        // Only these two types get the CLDDRV/ prefix; ids of any other DocsListingObject are
        // passed to CMS unchanged.
        boolean shouldPrefixId = object instanceof CloudDriveFile || object instanceof LocalFileViewAdapter;
        String producerId = object.getObjectId();
        if(shouldPrefixId)
            producerId = addIdPrefix(producerId);
        return producerId;
    }

    public static boolean isReaderAppObjectId(final String objectId)
    {
        // A null id gives false; otherwise the id must start with the sideload or PDOC prefix.
        return objectId != null &&
                (objectId.startsWith(SIDELOAD_ID_PREFIX) ||
                        objectId.startsWith(PDOC_ID_PREFIX));
    }

    public static void forceReaderAppToSyncMetadata()
    {
        LOG.debug("Force Reader app to sync!");
        // Uses the application context, so the call needs no caller context and can be made from
        // static code.
        final Context c = ZicoApplication.getInstance().getApplicationContext();
        Intent intent = new Intent();
        intent.setAction("com.amazon.kindle.action.FORCED_SYNC_METADATA");
        c.startService(intent);
    }
}
