/*
 * Publishes documents into the CMS library and keeps that library in step with local rows. Each
 * public mutator wraps its work in a CmsOperation and connects through CMSApi. On connect, the
 * operation and the server go to a CmsTask on the AsyncTask thread pool, which disconnects when it
 * completes. Update operations first render icon thumbnails into a private cache directory. They
 * then turn a DocumentsRow into a DocItem, whose location and progress come from the download
 * manager or from the row's error and storage state. Static helpers map between object ids, CMS
 * producer ids and CMS locations, and look up reader-app documents through a content provider.
 */
package com.amazon.clouddrive.cms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.task.ExceptionTask;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CollectionItem;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.ContentReader;
import com.amazon.kindle.cms.api.DocItem;
import com.amazon.kindle.cms.api.Item;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.Localizer;
import com.amazon.kindle.cms.api.Model;
import com.amazon.kindle.cms.api.Progress;
import com.amazon.kindle.cms.api.Query;
import com.amazon.kindle.cms.api.SortableName;
import com.amazon.kindle.cms.api.SyncIdentifier;
import com.amazon.kindle.cms.api.Thumbnail;
import com.amazon.kindle.cms.api.Update;
import com.amazon.zico.Constants;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.legacy.R;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.model.CmsDocRef;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.model.Icon;
import com.amazon.zico.model.IconType;
import com.amazon.zico.model.Source;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.util.FileUtil;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;
import com.amazon.zico.util.ThreadUtil;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

/**
 * Helper class for talking to CMS from legacy app
 */
public abstract class LegacyCmsAdapter {
    /**
     * Prefixes that mark an object id as belonging to the reader app; isReaderAppObjectId matches
     * an id against either of them.
     */
    public static final String PDOC_ID_PREFIX = "AMZNID0/";
    public static final String SIDELOAD_ID_PREFIX = "SDLDID0>";
    private static final Logger LOG = LogUtil.getLogger(LegacyCmsAdapter.class);
    /**
     * Every DocItem built here takes its author SortableName from these two constants rather than
     * from the row.
     */
    private static final String AUTHOR_NAME = "";
    private static final String AUTHOR_NAME_SORTABLE = "";
    /**
     * Asset path passed as both path arguments of Model.createModelUri when a thumbnail's model
     * URI is built from a mime-type icon.
     */
    private static final String VBL_PATH = "/system/icon_assets/home_icons.vbl";
    /**
     * Used to inflate icon layouts, read dimensions, locate the files directory and name the
     * package that serves as the CMS source URI.
     */
    @Nonnull
    private final Context context;

    /**
     * Guava's checkNotNull throws NullPointerException on a null context, so the adapter never
     * holds a null one.
     */
    public LegacyCmsAdapter(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "Context must not be null!");
        this.context = context;
    }

    /**
     * Throws on the first row whose source the reader app produces; rows checked before it are
     * left untouched, since nothing is changed here.
     */
    private static void assertNoReaderDocs(final Collection<DocumentsRow> rows) {
        for (DocumentsRow row : rows) {
            assertNotReaderDoc(row.objectId, row.source);
        }
    }

    /**
     * The shared guard used by buildDocItem and the update operation constructors; it throws
     * IllegalArgumentException instead of returning a flag, so callers stop at once.
     */
    private static void assertNotReaderDoc(@Nonnull final String objectId, @Nonnull final Source source) {
        if (source.isProducedByReaderApp()) {
            throw new IllegalArgumentException("Update of Reader items in CMS is not allowed ! Id: " + objectId);
        }
    }

    /**
     * Delegates to the id-and-source overload so that every producer id is formed by one rule.
     */
    public static String getCMSProducerId(@Nonnull final DocsListingObject object) {
        return getCMSProducerId(object.getObjectId(), object.getSource());
    }

    public static String getCMSProducerId(@Nonnull final DocumentsRow row) {
        return getCMSProducerId(row.objectId, row.source);
    }

    /**
     * Looks the document up by its producer id in the docs content type and returns its consumer
     * id. Returns null when no item matches or when a CommunicationException occurs, which is only
     * logged. The query is closed in the finally block even if the lookup throws.
     */
    public static Long getCMSConsumerId(@Nonnull final CMSServer server, @Nonnull final DocsListingObject object) {
        Long consumerId = null;

        try
        {
            Query query = server.beginQuery();
            try {
                String docProducerId = getCMSProducerId(object);
                DocItem cmsDocItem = (DocItem)query.queryItem(docProducerId, "kindle.content.docs");
                consumerId = cmsDocItem == null ? null : cmsDocItem.getConsumerId();
            }
            finally {
                query.close();
            }
        }
        catch (CommunicationException e)
        {
            LOG.error("Error connecting to CMS server");
        }

        return consumerId;
    }


    /**
     * Example: a non-reader document with id abc becomes CLDDRV/abc, while a reader-app id is
     * returned unchanged.
     */
    public static String getCMSProducerId(@Nonnull final String objectId, @Nonnull final Source source) {
        // Reader app is the producer of it's own docs and we receive them in a well known format
        // All Zico docs are under the CLDDRV producer so we have to prepend it
        return !source.isProducedByReaderApp() ? "CLDDRV/" + objectId : objectId;
    }

    /**
     * Returns false for null despite the annotation, and true when the id starts with either
     * reader prefix.
     */
    public static boolean isReaderAppObjectId(@Nonnull final String objectId) {
        return objectId != null && (objectId.startsWith(SIDELOAD_ID_PREFIX) || objectId.startsWith(PDOC_ID_PREFIX));
    }

    /**
     * @return absolute path for a Kindle Document. Return null if error
     */
    public static String getLocalPathForReaderDoc(@Nonnull final String objectId) {
        // Non-reader ids are rejected with IllegalArgumentException before any provider query, so
        // a null result comes only from the provider lookup itself.
        if (!isReaderAppObjectId(objectId)) {
            throw new IllegalArgumentException("Not a reader document: " + objectId);
        }

        LOG.debug("getLocalPathForKindleDoc: doc={}", objectId);

        final Uri uri = new Uri.Builder()
                .scheme("content")
                .authority("com.amazon.docs.krx.docscontentprovider")
                .path("docs").appendPath(objectId)
                .build();

        LOG.debug("objectId={}, uri={}", objectId, uri.toString());
        Cursor c = null;
        try {
            c = LegacyZicoApplication.getInstance().getContentResolver().query(uri, null, null, null, null);
            if (c == null) {
                LOG.warn("getLocalPathForKindleDoc: cursor is null");
                return null;
            }

            // Zero rows (unknown document) and several rows (ambiguous match) both give null
            // rather than picking a row.
            final int nRows = c.getCount();
            if (nRows != 1) {
                LOG.warn("getLocalPathForKindleDoc: expected 1 row, got {}", nRows);
                return null;
            }

            // Throws IllegalArgumentException if the provider exposes no path column; the finally
            // block still closes the cursor.
            final int pathIndex = c.getColumnIndexOrThrow("path");

            // A freshly returned cursor sits before its first row, so it must be moved before
            // reading.
            c.moveToFirst();
            return c.getString(pathIndex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * @return size of a Kindle Document. Return 0 if error
     */
    public static long getFileSizeForReaderDoc(@Nonnull final String objectId) {
        // The background-thread check comes first because the path is found through a blocking
        // content-provider query.
        ThreadUtil.checkBackgroundThread();

        final String path = getLocalPathForReaderDoc(objectId);
        // File.length also gives 0 for a file that does not exist, so 0 covers both a failed
        // lookup and a missing file.
        return (path == null) ? 0 : (new File(path)).length();
    }

    public static void forceReaderAppToSyncMetadata() {
        LOG.trace("forceReaderAppToSyncMetadata");

        // The application context is used so that starting the service is not tied to any caller's
        // activity.
        final Context context = LegacyZicoApplication.getInstance().getApplicationContext();
        final Intent intent = new Intent();
        intent.setAction("com.amazon.kindle.action.FORCED_SYNC_METADATA");
        // The reader app's service: a service intent names its package (implicit ones throw).
        intent.setPackage(Constants.READER_APP_PACKAGE);
        context.startService(intent);
    }

    /**
     * Returns the titles of the collections that contain the document, sorted. Being static
     * synchronized, concurrent callers are serialized on the class.
     */
    public static synchronized List<SortableName> getDocumentCollectionNames(@Nonnull final CMSServer cmsServer,
            @Nonnull final String objectId, @Nonnull final Source source) {
        final List<SortableName> result = new ArrayList<SortableName>();
        try {
            final Query query = cmsServer.beginQuery();
            // The localizer is built from the default locale at call time, and each name is
            // adjusted to it through handleLocaleChange.
            final Localizer localizer = new Localizer(Locale.getDefault());
            try {
                DocItem cmsDocItem = (DocItem)query.queryItem(getCMSProducerId(objectId, source),
                        "kindle.content.docs");
                if (cmsDocItem != null) {
                    // Membership is queried by consumer id, which exists only once the producer-id
                    // lookup found the item; an unknown document leaves the list empty.
                    query.queryCollectionMembership(cmsDocItem.getConsumerId(), new ContentReader<Item>() {
                        @Override
                        protected void processItem(final Item item) {
                            CollectionItem ci = (CollectionItem) item;
                            // Falls back to the title when the sort title is null or empty. For
                            // example, a collection titled Work with no sort title sorts under
                            // Work.
                            String sortKey = (!TextUtils.isEmpty(ci.getSortTitle()))
                                    ? ci.getSortTitle() : ci.getTitle();
                            SortableName name = new SortableName(ci.getTitle(), sortKey);
                            name.handleLocaleChange(localizer);
                            result.add(name);
                        }
                    });
                }
            }
            finally {
                query.close();
            }
        }
        catch (CommunicationException e) {
            LOG.error(e.getMessage(), e);
        }

        Collections.sort(result);
        return result;
    }


    /**
     * Renders the small and large icons for one row, then returns a Thumbnail pointing at their
     * files in the cache, plus a model URI chosen from the row's mime type. The overwrite flag
     * passes through: false keeps existing files, true redraws them.
     */
    private Thumbnail writeFullIconsToDisk(final DocumentsRow row, final boolean overwrite) {
        final File thumbnailDirectory = getThumbnailDirectory();

        writeIconsToDiskBatch(Arrays.asList(row), IconType.SMALL_CMS, overwrite);
        writeIconsToDiskBatch(Arrays.asList(row), IconType.LARGE_CMS, overwrite);

        final Icon icon = Icon.fromMimeType(row.mimeType);
        final Uri docsUri = Model.createModelUri(VBL_PATH, VBL_PATH, icon.euclidResId, icon.euclidResId);
        // The large path goes first, followed by the small path twice.
        return new Thumbnail(
                generateThumbnailPath(thumbnailDirectory, row.objectId, IconType.LARGE_CMS).getAbsolutePath(),
                generateThumbnailPath(thumbnailDirectory, row.objectId, IconType.SMALL_CMS).getAbsolutePath(),
                generateThumbnailPath(thumbnailDirectory, row.objectId, IconType.SMALL_CMS).getAbsolutePath(), docsUri);
    }

    /**
     * Removes the SMALL_CMS and LARGE_CMS files for the object from the thumbnail cache.
     */
    public void deleteObjectIcons(@Nonnull final String objectId) {
        LOG.trace("deleteObjectIcons: {}", objectId);

        final File thumbnailDirectory = getThumbnailDirectory();
        FileUtil.deleteFile(generateThumbnailPath(thumbnailDirectory, objectId, IconType.SMALL_CMS));
        FileUtil.deleteFile(generateThumbnailPath(thumbnailDirectory, objectId, IconType.LARGE_CMS));
    }

    /**
     * Renders every IconType for the rows without overwriting, so only thumbnails not yet on disk
     * are drawn.
     */
    public void writeIconsToDiskBatch( final Collection<DocumentsRow> documentsRows) {
        for (IconType iconSize : IconType.values()) {
            writeIconsToDiskBatch(documentsRows, iconSize, false);
        }
    }

    /**
     * Draws one thumbnail per row for one size. The size's layout is inflated once, and the same
     * view, bitmap and canvas are reused for every row.
     */
    private void writeIconsToDiskBatch(final Collection<DocumentsRow> documentsRows, final IconType iconSize,
            final boolean overwrite) {
        // Empty input returns before the directory is created or any view is inflated.
        if (documentsRows.isEmpty()) {
            return;
        }

        final File thumbnailDirectory = getThumbnailDirectory();

        // The pre-scan stops at the first missing file; if none is missing, the method returns
        // before the costly inflate, measure and layout. Example: three rows, two thumbnails
        // present and overwrite false gives a missing file, so the loop below runs and draws only
        // the one absent file.
        if (!overwrite) {
            // check if files are already on disk
            boolean fileNotOnDisk = false;
            for (DocumentsRow documentsRow : documentsRows) {
                final File thumbnailFile = generateThumbnailPath(thumbnailDirectory, documentsRow.objectId,
                        iconSize);

                if (!thumbnailFile.exists()) {
                    fileNotOnDisk = true;
                    break;
                }
            }

            if (!fileNotOnDisk) {
                return;
            }
        }

        LOG.trace("writeIconsToDisk, nDocs: {}, size: {}", documentsRows.size(), iconSize.name());

        // Inflated without a parent, which is why layout params are set explicitly below before
        // measuring.
        final View baseLayout = LayoutInflater.from(context).inflate(iconSize.layoutId, null);

        // get image and title page so we can write changes to them
        final ImageView baseImageView = (ImageView) baseLayout.findViewById(R.id.icon_image);
        final TextView baseTitleTextView = (TextView) baseLayout.findViewById(R.id.icon_title);

        // size view
        baseLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Dimension pixels are truncated to int. Measuring with AT_MOST lets content come out
        // smaller than these bounds but never larger, and the bitmap takes the measured size.
        final int width = (int) context.getResources().getDimension(iconSize.widthDimen);
        final int height = (int) context.getResources().getDimension(iconSize.heightDimen);
        baseLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        baseLayout.layout(0, 0, baseLayout.getMeasuredWidth(),
                baseLayout.getMeasuredHeight());

        // One ARGB_8888 bitmap sized to the measured layout is shared by all rows; each row's draw
        // paints over the previous row's pixels.
        final Bitmap bitmap = Bitmap.createBitmap(baseLayout.getMeasuredWidth(),
                baseLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        for (DocumentsRow documentsRow : documentsRows) {

            final File thumbnailFile = generateThumbnailPath(thumbnailDirectory, documentsRow.objectId, iconSize);

            // With overwrite, the old file is deleted before redrawing. Without it, existing files
            // are skipped even though the pre-scan found some other file missing.
            if (thumbnailFile.exists()) {
                if (overwrite) {
                    FileUtil.deleteFile(thumbnailFile);
                }
                else {
                    continue;
                }
            }

            // The image resource is chosen from the row's mime type for this size, and the title
            // shows the display name derived from the row's name.
            final Icon icon = Icon.fromMimeType(documentsRow.mimeType);
            final int resourceId = icon.getResourceIdForType(iconSize);
            baseImageView.setImageResource(resourceId);

            baseTitleTextView.setText(CloudDriveFile.getDisplayName(documentsRow.name));

            baseLayout.draw(canvas);

            // Written immediately after drawing, because the next row draws over the same bitmap.
            atomicWriteBitmapToFile(bitmap, thumbnailFile, iconSize.compressFormat);
        }
    }

    /**
     * Writes to a sibling file with a .temp suffix, then renames it onto the target, so the final
     * path never holds a half-written image. Returns 0 when opening the temp file throws
     * IOException, otherwise 1.
     */
    private int atomicWriteBitmapToFile(final Bitmap bitmap, final File finalFileName,
            final Bitmap.CompressFormat compressFormat) {
        FileOutputStream fos = null;
        File temp = null;
        try {
            temp = new File(finalFileName.getAbsolutePath() + ".temp");
            fos = new FileOutputStream(temp);
            // Quality is 85; lossless compress formats ignore the quality argument.
            bitmap.compress(compressFormat, 85, fos);
        } catch (final IOException e) {
            LOG.error("Exception writing thumbnail", e);
            return 0;
        }
        finally {
            // The stream is closed quietly on every path, including failure, and before any
            // rename.
            IOUtils.closeQuietly(fos);
        }
        if (temp != null) {
            temp.renameTo(finalFileName);
            // Made readable by all users so that processes outside this app can open the thumbnail
            // by its path.
            finalFileName.setReadable(true, false);
        }
        return 1;
    }

    private String getPackageName() {
        return context.getPackageName();
    }

    /**
     * The package name, parsed as a URI, identifies this app as the source of every update and
     * sync session opened here.
     */
    private Uri getSourceUri() {
        return Uri.parse(getPackageName());
    }

    /**
     * Only computes the location under the app's files directory; the instance overload below also
     * creates it.
     */
    public static File getThumbnailDirectory(final Context context) {
        return new File(context.getFilesDir(), ".imagecache");
    }

    /**
     * Creates the directory if needed and makes it searchable by all users. Together with the
     * world-readable files, this lets other processes reach thumbnails by path.
     */
    private File getThumbnailDirectory() {
        final File directory = getThumbnailDirectory(context);
        directory.mkdirs();
        directory.setExecutable(true, false);
        return directory;
    }

    /**
     * The name is the size's prefix, an underscore, the object id and the size's extension. With
     * prefix P and extension E, object abc maps to P_abcE, giving each object one file per size.
     */
    private static File generateThumbnailPath(@Nonnull final File thumbnailDirectory, @Nonnull final String objectId,
            @Nonnull final IconType iconSize) {
        return new File(thumbnailDirectory, iconSize.thumbnailPrefix + "_" + objectId + iconSize.thumbnailExtension);
    }

    /**
     * Turns one non-reader row into the DocItem sent to the CMS; reader-app rows throw
     * IllegalArgumentException before any work.
     */
    private DocItem buildDocItem(final DocumentsRow row, final Thumbnail thumbs, final Date lastUpdateOverride) {
        assertNotReaderDoc(row.objectId, row.source);

        Date lastUpdate;
        EnumSet<DocItem.UserStatusFlag> newSet;

        // The New user-status flag mirrors row.isNew; otherwise the set is empty.
        if (row.isNew) {
            newSet = EnumSet.of(DocItem.UserStatusFlag.New);
        } else {
            newSet = EnumSet.noneOf(DocItem.UserStatusFlag.class);
        }

        final String displayName = CloudDriveFile.getDisplayName(row.name);

        final DocsDownloadManager downloadService = LegacyZicoApplication.getDownloadManager();
        DownloadState downloadState = downloadService.getDownloadState(row.objectId);

        // set ItemLocation & progress
        Progress progress = Progress.fromPercentage(downloadService.getProgress(row.objectId));
        ItemLocation location;
        if (downloadState == DownloadState.PENDING) {
            location = ItemLocation.DOWNLOADING_QUEUED;
        }
        else if (downloadState == DownloadState.RUNNING) {
            location = ItemLocation.DOWNLOADING_ACTIVE;
        }
        else if (downloadState == DownloadState.PAUSED) {
            location = ItemLocation.DOWNLOADING_PAUSED_WAITING_TO_RETRY;
        }
        else {
            // Outside an active download, progress is all or nothing: 0 for cloud-only rows and
            // 100 for rows with a local copy.
            progress = Progress.fromPercentage(row.isCloudOnly() ? 0 : 100);
            // Each listed error shows the item as a failed download, and only
            // DownloadingErrorRetryable shows as retryable. Any other value, None included, falls
            // to the storage state: cloud-only, device-only, otherwise local. Example: an
            // error-free row that is neither cloud-only nor device-only becomes LOCAL with
            // progress 100.
            switch (row.getError()) {
                case CloudDriveUnavailable:
                case NetworkUnavailable:
                case AccountError:
                case StorageError:
                case StorageFull:
                case StorageUnavailable:
                case ObjectDownloadError:
                case ObjectDownloadLimitReached:
                case ObjectDownloadRecycled:
                case ObjectDownloadOverWanLimit:
                case DownloadingErrorFailed:
                case Unknown:
                    location = ItemLocation.DOWNLOADING_ERROR_FAILED;
                    break;
                case DownloadingErrorRetryable:
                    location = ItemLocation.DOWNLOADING_ERROR_RETRYABLE;
                    break;
                default:
                    if (row.isCloudOnly()) {
                        location = ItemLocation.CLOUD_DOWNLOADABLE;
                    }
                    else if (row.isDeviceOnly()) {
                        location = ItemLocation.LOCAL_ONLY;
                    }
                    else {
                        location = ItemLocation.LOCAL;
                    }
            }
        }

        // lastTouched is taken as epoch milliseconds; a non-null override replaces it entirely.
        lastUpdate = new Date(row.lastTouched);
        if (lastUpdateOverride != null) {
            lastUpdate = lastUpdateOverride;
        }

        // The sync key uses the row's syncId when present and falls back to objectId, tagged DOC
        // and carrying the device-only flag.
        final String syncKeyName = (row.syncId == null) ? row.objectId : row.syncId;

        final SyncIdentifier syncKey = new SyncIdentifier(syncKeyName,
                null, "DOC", row.isDeviceOnly());

        // The item is keyed by the row's CMS id and sized from row.size. The second Progress is
        // fixed at 0, and no global flags are set.
        final DocItem item = new DocItem(row.getCmsId(),
                location,
                progress,
                new SortableName(displayName, row.sortableName),
                new SortableName(AUTHOR_NAME, AUTHOR_NAME_SORTABLE),
                EnumSet.noneOf(DocItem.GlobalFlag.class),
                thumbs,
                row.size,
                "-",
                newSet,
                Progress.fromPercentage(0),
                lastUpdate,
                syncKey);

        return item;
    }

    /** Adds or updates the item presented by the row in the CMS.
     *  You may call this from the main thread.
     */
    public void updateItemInCms(final DocumentsRow row) {
        // A null row is a no-op. A reader-app row throws IllegalArgumentException here on the
        // calling thread, from the operation constructor, before any connection is made; the rest
        // runs asynchronously.
        if (row != null) {
            LOG.trace("updateItemInCms: {}", row.objectId);
            final CmsOperation op = new CmsUpdateOperation(row);
            executeCmsOperation(op);
        }
    }

    /** Adds or updates the item presented by the row in the CMS.
     *  You must call this from a worker thread. You must also be already connected to the CMS.
     */
    public void updateItemInCms(final DocumentsRow row, @Nonnull final CMSServer server) throws CommunicationException {
        // Runs the work inline on the given server and leaves it connected, so the caller owns
        // connect and disconnect. CommunicationException from beginning or sending the update
        // propagates, while close failures are only logged.
        if (row != null) {
            final CmsOperation op = new CmsUpdateOperation(row);
            op.doWork(server);
        }
    }

    /** Bulk adds or updates items presented by the rows in the CMS. Does not support Reader docs */
    public void updateItemsInCms(final Collection<DocumentsRow> rows) {
        // The constructor checks every row on the calling thread, so one reader-app row makes the
        // whole call throw before anything is sent; valid rows then go out in one bulk session.
        final CmsOperation op = new CmsBulkUpdateOperation(rows);
        executeCmsOperation(op);
    }

    /** Same as ::updateItemsInCms, but doesn't perform a bulk update operation,
     *  forcing the CMS to update the thumbnail.
     */
    public void updateItemsWithRename(final Collection<DocumentsRow> rows) {
        // Redraws both icons for every row even when files exist, and sends a thumbnail-change
        // notice for each item.
        final CmsOperation op = new CmsUpdateWithRenameOperation(rows);
        executeCmsOperation(op);
    }

    public void addToCarousel(final String objectId, final boolean isAccessed) {
        // Always queued with alreadyAdded false, so the operation invokes the subclass carousel
        // hook. The metric is counted once the work is queued, whether or not it later succeeds.
        final CmsOperation op = new CmsAddToCarouselOperation(objectId, false, isAccessed);
        executeCmsOperation(op);
        MetricsUtil.incrementMetricCount("AddToCarousel");
    }

    public void removeFromCarousel(final DocumentsRow row) {
        try {
            // Bypasses executeCmsOperation: it connects and starts its own async task, which
            // disconnects in finally whether the removal succeeded or threw.
            CMSApi.instance(context).connect(new AbstractCmsCallback() {
                @Override
                public void onConnect(final CMSServer server) {
                    ThreadUtil.runInAsyncTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LegacyCmsAdapter.removeFromCarouselSync(server, row);
                            } catch (CommunicationException e) {
                                LOG.error(
                                    "Error in removeFromCarousel:onConnect!", e);
                            } finally {
                                server.disconnect();
                            }
                        }
                    });
                }
            });
        }
        catch (CommunicationException e) {
            LOG.error("Error in removeFromCarousel!", e);
        }
    }

    /**
     * A blocking call on an already connected server; the caller keeps ownership of the
     * connection.
     */
    public static void removeFromCarouselSync(@Nonnull final CMSServer server, @Nonnull final DocumentsRow row)
            throws CommunicationException {
        LOG.trace("removeFromCarousel: cmsId: {}", row.getCmsId());
        server.removeFromCarousel("-", DocItem.getLibraryUri(), row.getCmsId(), true);
    }

    public void removeFromCms(final CmsDocRef item) {
        LOG.trace("removeFromCms: {}", item.getCmsId());
        // A single removal goes through the bulk path with a one-element list.
        final List<CmsDocRef> items = Arrays.asList(item);
        removeFromCms(items);
    }

    public void removeFromCms(final Collection<? extends CmsDocRef> items) {
        // Unlike the update paths, removal runs no reader-app check on its items.
        final CmsOperation op = new CmsBulkRemoveOperation(items);
        executeCmsOperation(op);
    }

    public void removeAllFromCms() {
        // Clears this app's items from the CMS and then deletes the local thumbnail cache,
        // asynchronously.
        final CmsOperation op = new CmsRemoveAllOperation();
        executeCmsOperation(op);
    }

    /**
     * The metric is counted at queue time, not when the favorite is actually added.
     */
    public void addToFavorites(final DocsListingObject object, final boolean explicitlyAdded) {
        final CmsOperation op = new AddToFavoritesOperation(object, explicitlyAdded);
        executeCmsOperation(op);
        MetricsUtil.incrementMetricCount("AddToFavorites");
    }

    /**
     * As with adding, the metric is counted when the operation is queued.
     */
    public void removeFromFavorites(final DocsListingObject object, final boolean explicitlyRemoved) {
        final CmsOperation op = new RemoveFromFavoritesOperation(object, explicitlyRemoved);
        executeCmsOperation(op);
        MetricsUtil.incrementMetricCount("RemoveFromFavorites");
    }

    private void executeCmsOperation(final CmsOperation operation) {
        // Closes the connection when the task completes; every operation queued in this class goes
        // through this overload.
        executeCmsOperation(operation, true);
    }

    /** Connects to the CMS and runs the operation on the thread pool. */
    private void executeCmsOperation(final CmsOperation operation, final boolean closeConnection) {
        // If connect throws, the error is only logged and the operation never runs; callers get no
        // signal of this.
        final CMSApi api = CMSApi.instance(context);
        try {
            api.connect(new AbstractCmsCallback() {
                @Override
                public void onConnect(final CMSServer server) {
                    // Runs on the shared thread pool rather than the serial default executor, so
                    // several queued operations can overlap.
                    new CmsTask(operation, server, closeConnection)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
        catch (CommunicationException e) {
            LOG.error("Communication exception with CMS", e);
        }
    }

    /**
     * Subclass hook for inserting into the carousel, called on the worker thread while the server
     * is connected and an update session is open.
     */
    protected abstract void addToCarousel(final CMSServer server, final String cmsId,
            final boolean addExplicitly, final boolean isAccessed) throws CommunicationException;

    /**
     * One unit of CMS work, run on a worker thread against a connected server; disconnecting is
     * left to CmsTask, not to the operation.
     */
    private interface CmsOperation {
        void doWork(final CMSServer server) throws CommunicationException;
    }

    private class CmsUpdateOperation implements CmsOperation {
        private final DocumentsRow row;

        /**
         * The reader-app check runs in the constructor, so the exception reaches the caller's
         * thread instead of the background task.
         */
        public CmsUpdateOperation(final DocumentsRow row) {
            this.row = row;

            assertNotReaderDoc(row.objectId, row.source);
        }

        @Override
        public void doWork(final CMSServer server) throws CommunicationException {
            // Begins an update, writes, and closes in finally. Close failures are logged so they
            // cannot mask an earlier exception, and failures before close propagate out of doWork.
            Update update = null;

            try {
                update = server.beginUpdate(getSourceUri());

                // Thumbnails are written before the item is built, because the DocItem carries
                // their file paths.
                final Thumbnail thumbs = writeFullIconsToDisk(row, false);

                // Stamps the current time as last update instead of the row's lastTouched.
                final DocItem item = buildDocItem(row, thumbs, new Date());
                update.updateItem(item);
            }
            finally {
                if (update != null) {
                    try {
                        update.close();
                    } catch (CommunicationException e) {
                        LOG.error("Communication exception with CMS on closing update", e);
                    }
                }
            }

            LOG.debug("done adding/updating in CMS: objectId={}", row.objectId);
        }
    }

    /**
     * Uses a regular rather than bulk update session and overwrites thumbnails, so renamed titles
     * are redrawn into the icons.
     */
    private class CmsUpdateWithRenameOperation implements CmsOperation {
        private final Collection<DocumentsRow> rows;

        public CmsUpdateWithRenameOperation(final Collection<DocumentsRow> rows) {
            this.rows = rows;
            assertNoReaderDocs(rows);
        }

        @Override
        public void doWork(final CMSServer server) throws CommunicationException {
            Update update = null;

            try {
                update = server.beginUpdate(getSourceUri());

                for (DocumentsRow row : rows) {
                    Thumbnail thumbs = writeFullIconsToDisk(row, true);

                    final DocItem item = buildDocItem(row, thumbs, new Date());
                    update.updateItem(item);
                    // The notice follows updateItem inside the same open session, once per item.
                    server.notifyThumbnailChange(DocItem.getLibraryUri(), item.getId());
                }
            }
            finally {
                if (update != null) {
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

            LOG.debug("done updating with rename in CMS");
        }
    }

    /** Does not support Reader docs */
    private class CmsBulkUpdateOperation implements CmsOperation {
        private final Collection<DocumentsRow> rows;

        public CmsBulkUpdateOperation(final Collection<DocumentsRow> rows) {
            this.rows = rows;
            assertNoReaderDocs(rows);
        }

        @Override
        public void doWork(final CMSServer server) throws CommunicationException {
            Update update = null;

            try {
                // All rows share one bulk session that is closed once; existing thumbnails are
                // kept.
                update = server.beginBulkUpdate(getSourceUri());
                for (DocumentsRow row : rows) {
                    final Thumbnail thumbs = writeFullIconsToDisk(row, false);

                    final DocItem item = buildDocItem(row, thumbs, new Date());
                    update.updateItem(item);
                }
            }
            finally {
                if (update != null) {
                    try {
                        update.close();
                    } catch (CommunicationException e) {
                        LOG.error("Communication exception with CMS on closing update", e);
                    }
                }
            }

            LOG.debug("done adding/updating in CMS");
        }
    }

    /**
     * Deletes each document from the library by CMS id within one bulk session and drops its
     * cached icons by docs id.
     */
    private class CmsBulkRemoveOperation implements CmsOperation {
        private final Collection<? extends CmsDocRef> docs;

        public CmsBulkRemoveOperation(final Collection<? extends CmsDocRef> docs) {
            this.docs = docs;
        }

        @Override
        public void doWork(final CMSServer server) throws CommunicationException {
            Update update = null;
            try {
                update = server.beginBulkUpdate(getSourceUri());

                for (CmsDocRef doc : docs) {
                    update.deleteItem("-", DocItem.getLibraryUri(), doc.getCmsId());
                    LOG.debug("removed from CMS: cmsId={}", doc.getCmsId());

                    // Icons are deleted right after each item's delete call, so if a later delete
                    // throws, icons of earlier documents are already gone while later ones remain.
                    deleteObjectIcons(doc.getDocsId());
                }
            }
            finally {
                if (update != null) {
                    try {
                        update.close();
                    } catch (CommunicationException e) {
                        LOG.error("Communication exception with CMS on closing update", e);
                    }
                }
            }

            LOG.debug("done removing from CMS");
        }
    }

    private class CmsRemoveAllOperation implements CmsOperation {
        @Override
        public void doWork(final CMSServer server) throws CommunicationException {
            // Opens and immediately ends a sync session for this source with nothing sent in
            // between, before the thumbnail directory is removed.
            server.beginSync(getSourceUri());
            server.endSync(getSourceUri());

            final File thumbnailDirectory = getThumbnailDirectory();
            try {
                LOG.debug("removing thumbnail directory: {}", thumbnailDirectory.getAbsoluteFile());
                // Deleted recursively; a failure is only logged and the operation still completes
                // normally.
                FileUtils.deleteDirectory(thumbnailDirectory);
            } catch (IOException e) {
                LOG.error("failed to clear directory {}", thumbnailDirectory.getAbsolutePath(), e);
            }

            LOG.debug("done removing all from CMS");
        }
    }

    private class AddToFavoritesOperation implements CmsOperation {
        private final DocsListingObject object;
        private final boolean explicitlyAdded;

        public AddToFavoritesOperation(final DocsListingObject object, final boolean explicitlyAdded) {
            this.object = object;
            this.explicitlyAdded = explicitlyAdded;
        }

        @Override
        public void doWork(@Nonnull final CMSServer server) throws CommunicationException {
            int position = -1;
            String objectId = object.getObjectId();
            // Favorites are keyed by the producer id derived from the object's id and source.
            final String cmsId = getCMSProducerId(object);
            Uri libraryUri = DocItem.getLibraryUri();
            server.addFavorite("-", libraryUri, cmsId, position, explicitlyAdded);
            LOG.debug("done adding favorite to CMS: objectId={}, cmsId={}", objectId, cmsId);
        }
    }

    private class RemoveFromFavoritesOperation implements CmsOperation {
        private final DocsListingObject object;
        private final boolean explicitlyRemoved;

        public RemoveFromFavoritesOperation(final DocsListingObject object, final boolean explicitlyRemoved) {
            this.object = object;
            this.explicitlyRemoved = explicitlyRemoved;
        }

        @Override
        public void doWork(@Nonnull final CMSServer server) throws CommunicationException {
            // Uses the same producer-id rule as adding, so a favorite added through this class is
            // removed under the same key.
            String cmsId = getCMSProducerId(object.getObjectId(), object.getSource());
            server.removeFavorite("-", DocItem.getLibraryUri(), cmsId, explicitlyRemoved);
            LOG.debug("done removing favorite from CMS: {}", cmsId);
        }
    }

    /**
     * Built in this class only with alreadyAdded set to false.
     */
    public class CmsAddToCarouselOperation implements CmsOperation {
        private final String objectId;
        private final boolean alreadyAdded;
        private final boolean isAccessed;

        public CmsAddToCarouselOperation(String objectId, boolean alreadyAdded, boolean isAccessed) {
            this.objectId = objectId;
            this.alreadyAdded = alreadyAdded;
            this.isAccessed = isAccessed;
        }

        @Override
        public void doWork(final CMSServer server) throws CommunicationException {
            // The row is reread from the database on the worker thread at run time; if it is gone,
            // nothing is sent and no session is opened.
            final DocumentsRow row = DatabaseImpl.getInstance().getDocument(objectId);
            if (row != null) {
                Update update = null;
                try {
                    update = server.beginUpdate(getSourceUri());

                    if (!row.source.isProducedByReaderApp()) {
                        // buildDocItem rejects Reader docs, so only update the others
                        Thumbnail thumbs = writeFullIconsToDisk(row, false);

                        final DocItem item = buildDocItem(row, thumbs, new Date());
                        update.updateItem(item);
                    }

                    // With alreadyAdded set, the refreshed item is still sent but no carousel call
                    // is made.
                    if (alreadyAdded) {
                        LOG.debug("already added to carousel, skipping: objectId={}", row.objectId);
                    }
                    else {
                        // Calls the outer subclass hook inside the still-open update session,
                        // using the row's CMS id; reader-app rows reach this call too.
                        LegacyCmsAdapter.this.addToCarousel(server, row.getCmsId(), true, isAccessed);
                        LOG.debug("added to carousel: objectId={}, cmsId={}",
                                row.objectId, row.getCmsId());
                    }
                }
                finally {
                    if (update != null) {
                        try {
                            update.close();
                        } catch (CommunicationException e) {
                            LOG.error("Communication exception with CMS on closing update", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * A static nested class holding no adapter reference; it runs one operation on an executor
     * thread against a server it was handed.
     */
    private static class CmsTask extends ExceptionTask<Void, Void> {
        private final CmsOperation operation;
        private final CMSServer server;
        private final boolean closeConnection;

        public CmsTask(CmsOperation op, CMSServer server, boolean closeConnection) {
            operation = op;
            this.server = server;
            this.closeConnection = closeConnection;
        }

        @Override
        protected void doOrDoNot(final Void... params) throws CommunicationException {
            operation.doWork(server);
        }

        @Override
        protected void onFail(final Exception e) {
            // Failures are only logged; the code that queued the operation is never told.
            LOG.error("Exception with CMS during doWork()", e);
        }

        @Override
        protected void onComplete() {
            // Disconnects only when asked, which every task started by executeCmsOperation is.
            if (closeConnection) {
                server.disconnect();
            }
        }
    }

    /**
     * Only the two download-failure locations map to errors; every other location yields None. A
     * null location throws NullPointerException from the enum switch.
     */
    public static DocumentsError getDocumentErrorFromCmsLocation(ItemLocation location) {
        DocumentsError error = DocumentsError.None;
        switch (location) {
            case DOWNLOADING_ERROR_FAILED:
                error = DocumentsError.DownloadingErrorFailed;
                break;
            case DOWNLOADING_ERROR_RETRYABLE:
                error = DocumentsError.DownloadingErrorRetryable;
                break;
        }
        return error;
    }

    /**
     * LOCAL maps to both cloud and device and LOCAL_ONLY to device; every failure, download and
     * cloud state listed maps to CLOUD.
     */
    public static DocumentLocation getDocumentLocationFromCmsLocation(ItemLocation cmsLocation) {
        DocumentLocation documentLocation;

        switch (cmsLocation) {
            case DOWNLOADING_ERROR_FAILED:
                documentLocation = DocumentLocation.CLOUD;
                break;
            case DOWNLOADING_ERROR_RETRYABLE:
                documentLocation = DocumentLocation.CLOUD;
                break;
            case CLOUD_DOWNLOADABLE:
                documentLocation = DocumentLocation.CLOUD;
                break;
            case CLOUD_ONLY:
                documentLocation = DocumentLocation.CLOUD;
                break;
            case DOWNLOADING_ACTIVE:
                documentLocation = DocumentLocation.CLOUD;
                break;
            case DOWNLOADING_PAUSED:
                documentLocation = DocumentLocation.CLOUD;
                break;
            case DOWNLOADING_QUEUED:
                documentLocation = DocumentLocation.CLOUD;
                break;
            case LOCAL:
                documentLocation = DocumentLocation.CLOUD_DEVICE;
                break;
            case LOCAL_ONLY:
                documentLocation = DocumentLocation.DEVICE;
                break;
            // Any unlisted location, DOWNLOADING_PAUSED_WAITING_TO_RETRY included, logs a warning
            // and falls back to CLOUD.
            default:
                LOG.warn("Unsupported document cmsLocation: {}, using CLOUD", cmsLocation);
                documentLocation = DocumentLocation.CLOUD;
                break;
        }
        return documentLocation;
    }
}
