/*
 * Handles three account broadcasts. Account-added closes open activities and reinitializes the
 * cloud drive client factory. The free-for-all broadcast starts a background task that fetches the
 * customer's endpoint, stores its marketplace URL and creates a cloud drive account with the
 * highest terms-of-use version when none exists. Account-removed cancels pins and uploads, closes
 * activities and then clears identity and CMS data in the background. The register task's
 * syncOnPostExecute flag, set on the worker thread and read on the main thread, decides whether
 * the documents updater service starts afterwards.
 */
package com.amazon.zico.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.amazon.clouddrive.client.CloudDriveClientFactory;
import com.amazon.clouddrive.cms.CmsAdapter;
import com.amazon.clouddrive.device.client.CloudDriveClient;
import com.amazon.clouddrive.device.client.EndpointInfo;
import com.amazon.clouddrive.device.client.TermsOfUse;
import com.amazon.clouddrive.device.config.Configuration;
import com.amazon.clouddrive.device.exception.AccountAlreadyExistsException;
import com.amazon.clouddrive.device.exception.CloudDriveException;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.network.NetworkConnectivity;
import com.amazon.zico.ZicoApplication;
import com.amazon.zico.metrics.DetMetrics;
import com.amazon.zico.service.DocumentsUpdaterService;
import com.amazon.zico.service.PinService;
import com.amazon.zico.service.UploadService;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoRegistrationReceiver extends BroadcastReceiver {

    /**
     * Broadcast actions matched in onReceive; an action matching none of them is only logged.
     */
    private final static String ACTION_FTUE_FREE_FOR_ALL_INTENT = "com.amazon.kindle.tablet.ftue_free_for_all";
    private final static String ACTION_AMAZON_ACCOUNT_REMOVED_INTENT = "com.amazon.dcp.sso.action.account.removed";
    private final static String ACTION_AMAZON_ACCOUNT_ADDED_INTENT = "com.amazon.dcp.sso.action.account.added";
    /**
     * Key under which the register task stores the endpoint's marketplace URL in the local
     * Database.
     */
    public final static String DB_KEY_MP_AS_URL = "marketplaceAsUrl";
    private static final String TAG = "zico";

    public static final Logger log = LoggerFactory.getLogger(TAG);


    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent is logged and ignored, so nothing below needs a null check on it.
        if (intent == null) {
            log.debug("sso receiver received null intent. Doing nothing.");

        } else {
            log.debug("sso receiver received intent with action: " + intent.getAction());

            // The constant is the receiver of equals, so a null action matches no branch instead
            // of throwing.
            if (ACTION_AMAZON_ACCOUNT_ADDED_INTENT.equals(intent.getAction())) {
                ZicoApplication.from(context).finishActivities();
                CloudDriveClientFactory.initialize(ZicoApplication.from(context));

            } else if( ACTION_FTUE_FREE_FOR_ALL_INTENT.equals( intent.getAction() ) ) {
                // The task does network calls, which may not run on the main thread where
                // onReceive runs.
                new ZicoOnRegisterTask( context ).execute();
            }
            else if(  ACTION_AMAZON_ACCOUNT_REMOVED_INTENT.equals( intent.getAction() ) ) {
                // Pins and uploads are cancelled through their services and activities are closed
                // before the background cleanup clears local data.
                context.startService(PinService.newCancelAllPinIntent(context));
                context.startService(UploadService.newCancelActiveUploadsIntent(context));
                ZicoApplication.from(context).finishActivities();
                new ZicoOnDeregisterTask( context ).execute();
            }
        }
    }

    /**
     * Clears local identity data and CMS entries off the main thread, then reinitializes the
     * client factory.
     */
    private static class ZicoOnDeregisterTask extends AsyncTask<Void, Void, Void> {

        private final Context context;

        private ZicoOnDeregisterTask(final Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(final Void... params) {

            ZicoApplication.from(context).identityManager.cleanUpLocally(context);
            final CmsAdapter cmsAdapter = new CmsAdapter(context);
            cmsAdapter.removeAllFromCms();
            CloudDriveClientFactory.initialize(ZicoApplication.from(context));
            return null;
        }
    }

    /**
     * Runs the network lookup and account creation off the main thread and may start the initial
     * sync once done.
     */
    private static class ZicoOnRegisterTask extends AsyncTask<Void, Void, Void> {

        private final Context context;
        /**
         * Stays true when an account already exists; it is cleared on the account-creation path
         * and set back to true if the server reports the account already exists. A
         * CloudDriveException before the creation path leaves it true.
         */
        private boolean syncOnPostExecute = true;

        private ZicoOnRegisterTask(final Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                final ZicoApplication zicoApp = ZicoApplication.from(context);
                zicoApp.identityManager.generateAndStoreThumbNameHashKey();
                final CloudDriveClient client = CloudDriveClientFactory.getCloudDriveClient();
                final EndpointInfo endpointInfo = client.getEndpointInfo(Configuration.getInstance().getCustomerId());
                if (endpointInfo != null) {
                    // A null endpoint leaves any previously stored URL in place.
                    Database.getInstance().putValue(DB_KEY_MP_AS_URL, endpointInfo.getMarketplaceAsUrl());;
                }

                // A null endpoint is handled like an endpoint without an account.
                if (endpointInfo == null || !endpointInfo.hasCloudDriveAccount()) {
                    syncOnPostExecute = false;
                    final List<TermsOfUse> touList = client.getTermsOfUse(Configuration.getInstance().getCustomerId());


                    if (touList.isEmpty()) {
                        log.warn("Couldn't get any TOUs from Cloud Drive. Can't create account.");
                    } else {
                        // The TreeSet sorts versions in String order and drops duplicates; for
                        // "1.0" and "2.0", last() returns "2.0". The list is non-empty here, so
                        // last() has an element.
                        final SortedSet<String> touVersions = new TreeSet<>();
                        for (final TermsOfUse tou : touList) {
                            touVersions.add(tou.getVersion());
                        }
                        final String latestVersion = touVersions.last();

                        client.createAccount(Configuration.getInstance().getCustomerId(), latestVersion);
                        log.debug("Created Cloud Drive account.");

                        recordAccountCreationMetric();
                    }
                }
            } catch (final AccountAlreadyExistsException e) {
                // The account exists, so the initial sync may still run.
                log.debug("Cloud Drive account already created.");
                syncOnPostExecute = true;
            } catch (final CloudDriveException e) {
                // Any other failure only logs; no account is created and the flag keeps the value
                // it had when the failure happened.
                log.error("Could not create Cloud Drive account.");
            } catch (final InterruptedException ignored) {
                // If we are interrupted, we move on and don't set up Cloud Drive anymore.
            }
            return null;
        }

        /**
         * Counts one AccountCreated event under this component, only after createAccount returns.
         */
        private void recordAccountCreationMetric() {
            final String componentName = "SsoRegistrationReceiver";
            final String accountCreatedMetric = "AccountCreated";
            final DetMetrics metrics = new DetMetrics(context);
            metrics.incrementMetricCount(componentName, accountCreatedMetric);
        }

        @Override
        protected void onPostExecute(final Void v) {
            super.onPostExecute(v);

            // Runs on the main thread after doInBackground. The sync starts only when the flag is
            // set and the connection is not WAN.
            if (syncOnPostExecute) {
                if (NetworkConnectivity.getInstance().getConnectionType() == NetworkConnectivity.ConnectionType.WAN) {
                    log.debug("Device is connected via WAN. Skipping initial sync.");
                } else {
                    context.startService(new Intent(context, DocumentsUpdaterService.class));
                }
            }
        }
    }
}
