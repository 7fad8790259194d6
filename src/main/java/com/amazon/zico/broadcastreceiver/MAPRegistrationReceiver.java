/*
 * Broadcast receiver for the sign-in service's account broadcasts. When an account is added, it
 * closes the open activities, drops the cloud session and starts DocumentsUpdaterService. When an
 * account is removed, it cancels uploads, stops downloads and closes activities on the main
 * thread. It then resets the local account data and counts the removal on the AsyncTask thread
 * pool.
 */
package com.amazon.zico.broadcastreceiver;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.manager.UserAccountManager;
import com.amazon.zico.receiver.AbstractBroadcastReceiver;
import com.amazon.zico.service.DocumentsUpdaterService;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;

import dagger.Lazy;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Handles the account added and account removed broadcasts of the sign-in service. Any other
 * action is only logged.
 */
public class MAPRegistrationReceiver extends AbstractBroadcastReceiver {

    private static final Logger LOG = LogUtil.getLogger(MAPRegistrationReceiver.class);

    /**
     * These strings are compared with equals, so they must match the broadcast actions exactly.
     */
    private static final String ACTION_ACCOUNT_ADDED = "com.amazon.dcp.sso.action.account.added";
    private static final String ACTION_ACCOUNT_REMOVED = "com.amazon.dcp.sso.action.account.removed";

    @Inject
    UserAccountManager userAccountManager;

    @Inject
    CloudDriveManager cloudDriveManager;

    /**
     * Lazy, so an account broadcast does not build the download manager until it is needed.
     */
    @Inject
    Lazy<DocsDownloadManager> downloadManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LOG.debug("onReceive: action={}", intent.getAction());

        // Must run first: the injected fields are null until then.
        ensureInstanceIsInjected();

        if (ACTION_ACCOUNT_ADDED.equals(intent.getAction())) {
            // The cloud session is dropped, so the next Cloud Drive call signs in with the new
            // account, and the documents are synced for it.
            LegacyZicoApplication.from(context).finishActivities();
            cloudDriveManager.resetAccount();
            context.startService(new Intent(context, DocumentsUpdaterService.class));
        } else if (ACTION_ACCOUNT_REMOVED.equals(intent.getAction())) {
            // Uploads and downloads are stopped before the user's data is removed in the
            // background.
            context.startService(IntentFactory.newCancelActiveUploadsIntent(context));
            // get() builds the download manager on first use, which here happens on the main
            // thread.
            downloadManager.get().terminateAllActiveDownloads();
            LegacyZicoApplication.from(context).finishActivities();
            // The work moves to a pool thread and onReceive returns at once, so the reset may
            // still be running after the receiver is done.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    userAccountManager.resetUserAccount();
                    // Counted only after the reset returns, on the same background thread.
                    MetricsUtil.incrementMetricCount(MetricsUtil.MAP_ACCOUNT_REMOVED);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
