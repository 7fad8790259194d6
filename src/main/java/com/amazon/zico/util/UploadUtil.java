package com.amazon.zico.util;

import android.os.AsyncTask;

import com.amazon.zico.app.AbstractApplication;
import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.persistence.Database;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;

/**
 * Applies a change to the auto-upload setting to the stored documents.
 */
public final class UploadUtil
{
    /*
     * Static Logger instance
     */
    private static final Logger LOG = LogUtil.getLogger(UploadUtil.class);

    /*
     * Private constructor to prevent instantiation
     */

    private UploadUtil()
    {
        // Private to prevent instantiation
    }

    /*
     * Utility methods
     */

    public static void onAutoUploadModeChange(final boolean autoUploadOn)
    {
        LOG.trace("onAutoUploadModeChange: autoUploadOn={}", autoUploadOn);

        // The database work runs on the thread pool, so this method returns before any documents
        // are marked.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(final Void... params)
            {
                final AbstractApplication application = AbstractApplication.getInstance();
                final Database database = application.getObjectGraph().get(Database.class);
                // The object graph must provide a Database. Otherwise this fails on the background
                // thread, not at the caller.
                Preconditions.checkNotNull(database);

                if (autoUploadOn)
                {
                    // If auto uploads are turned on, we mark device docs as pending upload
                    // and resume uploads if any were marked.
                    final int nDocsMarked = database.markDeviceDocsAsPendingToUpload();
                    // The resume service is started only when this call marked at least one
                    // document.
                    if (nDocsMarked > 0)
                    {
                        application.startService(IntentFactory.newResumeUploadsIntent(application));
                    }
                }
                else
                {
                    // If auto uploads are turned off, we mark new uploads as idle.
                    database.markNewUploadsAsIdle();
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
