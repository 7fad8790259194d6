/*
 * Routes an open request for a listed document to one of three handlers based on its runtime type,
 * then records a usage metric and, one second later, runs OnItemOpenedTask for the document. A
 * CloudDriveFile opens only when external storage is mounted read-write. In that case a background
 * task looks up its local path in the database and opens it on success; otherwise a StorageError
 * is written for the document. A KindleDocItem opens through an activity intent whose URI carries
 * its object id, and a LocalFileViewAdapter opens directly from its local path.
 */
package com.amazon.zico.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.task.ExceptionTask;
import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.task.OnItemOpenedTask;
import com.amazon.zico.viewadapter.KindleDocItem;
import com.amazon.zico.viewadapter.LocalFileViewAdapter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class OpenFileUtil {

    private static final Logger LOG = LogUtil.getLogger(OpenFileUtil.class);

    public static void openFile(Context context, DocsListingObject docsListingObject) {
        // A null object is ignored without logging, and any other type is logged and not opened.
        if (docsListingObject != null) {
            if (docsListingObject instanceof CloudDriveFile) {
                openCloudDriveFile(context, (CloudDriveFile) docsListingObject);
            } else if (docsListingObject instanceof KindleDocItem) {
                openKindleDoc(context, (KindleDocItem) docsListingObject);
            } else if (docsListingObject instanceof LocalFileViewAdapter) {
                openLocalFile(context, (LocalFileViewAdapter) docsListingObject);
            } else {
                LOG.warn("Unsupported file type: {}, objectId: {}, ignoring open request", docsListingObject.getClass(),
                        docsListingObject.getObjectId());
            }
        }
    }

    public static void openCloudDriveFile(Context ctx, CloudDriveFile cloudDriveFile) {
        final String ext = cloudDriveFile.getExtension();
        LOG.debug("openPinnedFile: cloudDriveFile={}", cloudDriveFile);

        if (sdMountedCorrectly(cloudDriveFile.getObjectId())) {
            // The metric is recorded as soon as the lookup task starts, before it is known whether
            // a local path exists, so a document with no stored path is still counted.
            new OpenPinnedFileTask(cloudDriveFile, ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The extension becomes the extra counter name: for example, "pdf" records FileOpened
            // with the counter pdf=1.
            recordFileOpenedMetric(ext);
        }
    }

    public static void openKindleDoc(Context ctx, KindleDocItem doc) {
        final Intent intent = new Intent();
        final Uri uri = Uri.parse("kindle://book/?action=open&book_id=" + doc.getObjectId());
        intent.setData(uri);
        // The new-task flag is what allows startActivity to work from a non-activity Context such
        // as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);

        scheduleOnItemOpenedTask(doc);
        // Here the extra counter is named by the KindleDocsOpened constant instead of by an
        // extension.
        recordFileOpenedMetric(MetricsUtil.FL_KINDLE_DOCS_OPENED_COUNT);
    }

    public static void openLocalFile(Context ctx, LocalFileViewAdapter item) {
        String filePath = item.getLocalPath();
        String ext = item.getExtension();
        FileListingCommon.openFile(ctx, filePath, ext);

        // This path records no FileOpened metric, unlike the other two handlers.
        scheduleOnItemOpenedTask(item);

    }


    /**
     * Builds a one-entry map so that MetricsUtil records the FileOpened primary counter plus one
     * counter named by type with the value 1.
     */
    private static void recordFileOpenedMetric(String type) {
        final Map<String, Integer> countersMap = new HashMap<>(1);
        countersMap.put(type, 1);
        MetricsUtil.incrementMetricCount(MetricsUtil.FL_FILE_OPENED_COUNT, countersMap);
    }

    private static void scheduleOnItemOpenedTask(final DocsListingObject doc) {
        LOG.debug("scheduleOnItemOpenedTask: doc={}", doc);

        // Runs 1000 ms later on the main thread, and takes the application context at that point
        // instead of keeping the caller's context.
        ThreadUtil.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = LegacyZicoApplication.getInstance().getApplicationContext();
                new OnItemOpenedTask(context.getContentResolver(), context).execute(doc);
            }
        }, 1000L);
    }

    /**
     * A read-only mount and every other unmounted state both store StorageError for the object in
     * the background and return false; only MEDIA_MOUNTED returns true.
     */
    private static boolean sdMountedCorrectly(String objectId) {
        boolean result = false;

        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            new SetDocErrorTask(objectId, DocumentsError.StorageError).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            new SetDocErrorTask(objectId, DocumentsError.StorageError).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            result = true;
        }
        return result;
    }



    /**
     * Task that stores the given error against the document's object id in the database.
     */
    private static class SetDocErrorTask extends ExceptionTask<Void, Void> {
        private final String objectId;
        private final DocumentsError error;

        public SetDocErrorTask(String objectId, DocumentsError error){
            this.objectId = objectId;
            this.error = error;
        }

        @Override
        protected void doOrDoNot(Void... params)
                throws Exception
        {
            DatabaseImpl.getInstance().setDocumentsError(objectId, error);
        }
    }




    private static class OpenPinnedFileTask extends ExceptionTask<Void, Void> {
        /**
         * Filled in by doOrDoNot and read in onSuccess; it stays null when the database has no
         * local path for the file.
         */
        private String filePath;
        private final Context appContext;
        private final CloudDriveFile file;

        public OpenPinnedFileTask(CloudDriveFile file, Context appContext) {
            this.appContext = appContext;
            this.file = file;
        }

        @Override
        protected void doOrDoNot(Void... params) throws Exception {
            filePath = DatabaseImpl.getInstance().getLocalPath(file.getObjectId());
        }

        @Override
        protected void onSuccess() {
            // Without a path, the file is not opened and no OnItemOpenedTask is scheduled; only a
            // warning is logged.
            if (filePath != null) {
                FileListingCommon.openFile(appContext, filePath, file.getExtension());
                OpenFileUtil.scheduleOnItemOpenedTask(file);
            } else {
                LOG.warn("OpenPinnedFileTask: file path is null!: {}", file);
            }
        }
    }

}
