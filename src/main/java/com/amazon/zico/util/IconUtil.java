/*
 * Renders per-document icon bitmaps from an inflated layout and stores them in a private thumbnail
 * cache, then hands the file paths to the CMS layer. For each icon size, writeIconsToDiskBatch
 * lays out a single view, draws each document's image and title onto a shared bitmap, and saves it
 * through atomicWriteBitmapToFile. Every file location comes from generateThumbnailPath, so
 * writers, deleters and the upgrade scan all agree on names. upgradeIcons must run on a background
 * thread, and it only queues documents with missing icons for a CMS update.
 */
package com.amazon.zico.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.kindle.cms.api.Model;
import com.amazon.kindle.cms.api.Thumbnail;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.legacy.R;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.model.Icon;
import com.amazon.zico.model.IconType;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconUtil {

    private static final Logger LOG = LoggerFactory.getLogger(IconUtil.class);
    private static final String VBL_PATH = "/system/icon_assets/home_icons.vbl";

    /**
     * Writes both CMS icon sizes for the document and builds the CMS thumbnail pointing at them.
     */
    public static Thumbnail writeFullIconsToDisk(DocumentsRow documentsRow, boolean override) {
        // The directory is resolved before the two writes. The same path is then used to build the
        // thumbnail paths, so they match the files just written.
        final File thumbDir = createThumbnailDirectory();
        writeIconsToDiskBatch(Arrays.asList(documentsRow), IconType.SMALL_CMS, override);
        writeIconsToDiskBatch(Arrays.asList(documentsRow), IconType.LARGE_CMS, override);

        Icon icon = Icon.fromMimeType(documentsRow.mimeType);

        // The same VBL path and resource id are passed for both pairs of arguments.
        Uri docsUri = Model.createModelUri(VBL_PATH, VBL_PATH, icon.euclidResId, icon.euclidResId);
        final String originalPath = generateThumbnailPath(thumbDir, documentsRow.objectId, IconType.LARGE_CMS)
                .getAbsolutePath();
        final String cropPath = generateThumbnailPath(thumbDir, documentsRow.objectId, IconType.SMALL_CMS)
                .getAbsolutePath();
        // The large icon is the original image, and the small icon is used for both of the
        // remaining paths.
        final Thumbnail thumbnail = new Thumbnail(originalPath, cropPath, cropPath, docsUri);

        return thumbnail;
    }

    public static void writeCmsIconsToDiskBatch(Collection<DocumentsRow> documentsRows) {
        writeIconsToDiskBatch(documentsRows, IconType.LARGE_CMS, false);
        writeIconsToDiskBatch(documentsRows, IconType.SMALL_CMS, false);
    }

    public static void writeIconsToDiskBatch(Collection<DocumentsRow> documentsRows, IconType iconSize,
            boolean override) {
        // An empty batch returns before any directory is created or any view is inflated.
        if (documentsRows.isEmpty()) {
            return;
        }
        final File thumbDir = createThumbnailDirectory();
        // Without override, the batch is scanned first. If every icon already exists, the cost of
        // inflating and measuring a view is skipped entirely.
        if (!override) {
            boolean shouldWriteAnyIcons = false;
            for (DocumentsRow documentsRow : documentsRows) {
                final File thumbnail = generateThumbnailPath(thumbDir, documentsRow.objectId, iconSize);
                if (!thumbnail.exists()) {
                    shouldWriteAnyIcons = true;
                    break;
                }
            }
            if (!shouldWriteAnyIcons) {
                return;
            }
        }
        LOG.trace("writeIconsToDisk, nDocs: {}, size: {}", documentsRows.size(), iconSize.name());

        final Context ctx = getAppContext();
        final View replacementView = LayoutInflater.from(ctx).inflate(iconSize.layoutId, null);
        final ImageView baseImage = (ImageView) replacementView.findViewById(R.id.icon_image);
        final TextView titleTextView = (TextView) replacementView.findViewById(R.id.icon_title);

        replacementView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // Dimension values are floats in pixels, and the cast truncates them, for example 95.6
        // becomes 95.
        int maxWidth = (int) ctx.getResources().getDimension(iconSize.widthDimen);
        int maxHeight = (int) ctx.getResources().getDimension(iconSize.heightDimen);

        // The size is measured once, before any document title is set. Every icon in the batch
        // therefore shares this bitmap size.
        replacementView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        replacementView.layout(0, 0, replacementView.getMeasuredWidth(), replacementView.getMeasuredHeight());

        final Bitmap bitmap = Bitmap.createBitmap(replacementView.getMeasuredWidth(),
                replacementView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bitmap);

        // The view, bitmap and canvas are reused for each document. Each draw replaces the view
        // content on the same bitmap, and that bitmap is written to the document's own file before
        // the next document is drawn.
        for (DocumentsRow doc : documentsRows) {
            final File thumbnail = generateThumbnailPath(thumbDir, doc.objectId, iconSize);
            // With override, an existing file is deleted and then rewritten. Without it, the
            // document is skipped, so a partial batch only fills the gaps.
            if (thumbnail.exists()) {
                if (override) {
                    FileUtil.deleteFile(thumbnail);
                } else {
                    continue;
                }
            }
            final Icon icon = Icon.fromMimeType(doc.mimeType);
            final int resId = icon.getResourceIdForType(iconSize);

            baseImage.setImageResource(resId);
            titleTextView.setText(CloudDriveFile.getDisplayName(doc.name));

            replacementView.draw(c);

            atomicWriteBitmapToFile(bitmap, thumbnail, iconSize.compressFormat);
        }
    }

    // Writes to a temporary file and renames it, so a partially written icon is never visible.
    private synchronized static boolean atomicWriteBitmapToFile(Bitmap bitmap, File thumbnail,
            Bitmap.CompressFormat compressFormat) {
        boolean ret;
        FileOutputStream outputStream = null;
        try {
            // The temporary file sits next to the target with a ".temp" suffix. This keeps the
            // rename within one directory.
            final File tmpThumbnail = new File(thumbnail.getAbsolutePath() + ".temp");
            try {
                outputStream = new FileOutputStream(tmpThumbnail);
                bitmap.compress(compressFormat, 85, outputStream);
                IOUtils.closeQuietly(outputStream);
                // Setting the stream to null after closing it stops the finally block from closing
                // it a second time.
                outputStream = null;
                ret = tmpThumbnail.renameTo(thumbnail);
                if (!ret) {
                    LOG.debug("Failed to rename icon! From: '{}' to: '{}', orig exits: {}, dst exits: {}",
                            tmpThumbnail, thumbnail, tmpThumbnail.exists(), thumbnail.exists());
                    return false;
                }

                // Making the file readable by all users works together with the execute bit set on
                // the directory in createThumbnailDirectory. Together they let other processes
                // open the icon by its path.
                ret = thumbnail.setReadable(true, false);
                if (!ret) {
                    LOG.warn("Failed to make icon readable! Path: '{}'", thumbnail);
                    return false;
                }
                return true;
            } catch (IOException e1) {
                LOG.error("Exception writing thumbnail", e1);
                return false;
            }
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    public static void deleteObjectIcons(String objectId) {
        LOG.trace("deleteObjectIcons: {}", objectId);

        File thumbDir = createThumbnailDirectory();

        // Only the two CMS sizes are removed here.
        final File smallIconFile = generateThumbnailPath(thumbDir, objectId, IconType.SMALL_CMS);
        final File largeIconFile = generateThumbnailPath(thumbDir, objectId, IconType.LARGE_CMS);

        FileUtil.deleteFile(smallIconFile);
        FileUtil.deleteFile(largeIconFile);
    }

    /**
     * Resolves the cache path without creating it; see createThumbnailDirectory for that.
     */
    public static File getThumbnailDirectory(Context ctx) {
        return new File(ctx.getFilesDir(), ".imagecache");
    }

    /**
     * Creates the cache directory when it is missing and returns null if either mkdirs or
     * setExecutable fails. A directory that already exists is returned as is, without its
     * permissions being checked.
     */
    private static File createThumbnailDirectory() {
        File dir = getThumbnailDirectory(getAppContext());
        if (!dir.exists()) {
            boolean res = dir.mkdirs();
            if (!res) {
                LOG.error("Failed to create thumb dir! Path: {}", dir);
                dir = null;
            } else {
                boolean executable = dir.setExecutable(true, false);
                if (!executable) {
                    LOG.error("Failed to make thumb dir accessible! Path: {}", dir);
                    dir = null;
                }
            }
        }
        return dir;
    }

    public static File generateThumbnailPath(File thumbDir, String objectId, IconType iconSize) {
        // The name is the size prefix, an underscore, the object id and the size extension. For
        // example, prefix "p", id "42" and extension ".jpg" give "p_42.jpg".
        return new File(thumbDir, iconSize.thumbnailPrefix + "_" + objectId + iconSize.thumbnailExtension);
    }

    public static void upgradeIcons() {
        final LegacyZicoApplication app = getAppContext();
        final SettingsManager settings = app.getSettings();
        final LegacyCmsAdapter cmsAdapter = app.createCmsAdapter();

        // The check comes after the settings and adapter are obtained but before any database or
        // file work.
        ThreadUtil.checkBackgroundThread();

        // The scan runs only when this settings call returns true, which the log ties to the first
        // start of a new version.
        if (settings.updateLastActiveAppVersionName(app)) {
            LOG.debug("Converting icons on new version start");
            final List<DocumentsRow> toUpdate = new ArrayList<DocumentsRow>();
            // The directory is resolved but not created here, because this method only checks
            // whether files exist.
            File thumbDir = getThumbnailDirectory(app);
            for (DocumentsRow r : DatabaseImpl.getInstance().getAllDocuments()) {
                if (r.source.isProducedByReaderApp()) {
                    continue;
                }
                // Every IconType value is checked, not just the CMS pair. A document is added at
                // most once, on its first missing file.
                for (IconType iconType : IconType.values()) {
                    File iconFile = generateThumbnailPath(thumbDir, r.objectId, iconType);
                    if (!iconFile.exists()) {
                        toUpdate.add(r);
                        break;
                    }
                }
            }
            if (!toUpdate.isEmpty()) {
                // No icons are written here. The collected rows are handed to the CMS adapter in
                // one call.
                cmsAdapter.updateItemsInCms(toUpdate);
            }
            LOG.debug("Icons update finished. Documents affected: {}", toUpdate.size());
        }
    }

    /**
     * The application singleton serves as the Context for inflating views and resolving
     * directories.
     */
    private static LegacyZicoApplication getAppContext() {
        return LegacyZicoApplication.getInstance();
    }
}
