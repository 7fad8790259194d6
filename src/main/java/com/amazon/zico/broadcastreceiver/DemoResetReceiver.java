/*
 * Broadcast receiver that acts only on the demo reset action. On the main thread it cancels
 * uploads through a service intent, stops the active downloads and closes the app's activities.
 * The account reset and the restart of background updates then run on the AsyncTask thread pool,
 * so the wipe does not block onReceive.
 */
package com.amazon.zico.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.manager.UserAccountManager;
import com.amazon.zico.receiver.AbstractBroadcastReceiver;
import com.amazon.zico.task.BackgroundUpdateThread;
import com.amazon.zico.util.LogUtil;

import dagger.Lazy;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Handles the reset of a demo device: removes the user's data, as on account removal, and starts
 * the documents sync again.
 */
public class DemoResetReceiver extends AbstractBroadcastReceiver {

    private static final Logger LOG = LogUtil.getLogger(DemoResetReceiver.class);

    /**
     * Any other action that reaches this receiver is logged and otherwise ignored.
     */
    private static final String ACTION_DEMO_RESET = "com.amazon.kor.demo.action.RESET";

    @Inject
    UserAccountManager userAccountManager;

    /**
     * Lazy, so the download manager is built only when a reset arrives.
     */
    @Inject
    Lazy<DocsDownloadManager> downloadManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LOG.debug("onReceive: action={}", intent.getAction());

        // Must run first: the injected fields are null until then.
        ensureInstanceIsInjected();

        // Transfers and open screens are stopped before the background task removes the data they
        // would use.
        if (ACTION_DEMO_RESET.equals(intent.getAction())) {
            context.startService(IntentFactory.newCancelActiveUploadsIntent(context));
            downloadManager.get().terminateAllActiveDownloads();
            LegacyZicoApplication.from(context).finishActivities();
            // THREAD_POOL_EXECUTOR runs this task in parallel instead of queueing it behind other
            // AsyncTasks on the default serial executor.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    userAccountManager.resetUserAccount();
                    // Keeps syncing while demo mode is on.
                    BackgroundUpdateThread.startUpdates();
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
