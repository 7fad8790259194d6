package com.amazon.zico;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.clouddrive.cache.PinCache;
import com.amazon.clouddrive.client.CloudDriveClientFactory;
import com.amazon.clouddrive.cms.CmsAdapter;
import com.amazon.clouddrive.cms.CmsCallback;
import com.amazon.clouddrive.config.AndroidAppConfiguration;
import com.amazon.clouddrive.identity.IdentityManager;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.network.NetworkConnectivity;
import com.amazon.dcp.metrics.CrashDetectionHelper;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.zico.activity.common.CmsSideBar;
import com.amazon.zico.service.LocalFileObserverService;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Application class for Zico app.  Initializes the libraries and
 * services the app depends on, and keeps track of open activities.
 */
public class ZicoApplication extends Application {

    public static final Logger LOG = Utils.getLogger(ZicoApplication.class);

    /**
     * This holds null until onCreate assigns it, and getInstance() returns the same field.
     */
    @Deprecated
    public static ZicoApplication instance;

    public static final boolean DEVELOPER_MODE = true;

    /**
     * Activities stay in this set from activityCreated until activityDestroyed. If an activity
     * does not report both calls, its entry is never removed.
     */
    private final Set<Activity> openActivities = new HashSet<Activity>();
    // When the app was launched.
    private long launchStartMillis = 0;

    // Minimum time that the next background documents sync should run.
    private long minNextDocumentsSyncTime = 0;

    public IdentityManager identityManager;

    /**
     * This stays null until the marketplace attribute callback succeeds, and an error leaves it
     * unchanged.
     */
    private String userAccountMarketplaceId = null;

    @Override
    public void onCreate() {
        super.onCreate();

        LOG.debug("DEVELOPER_MODE = {}", DEVELOPER_MODE);

        // Any failure, including an Error, is logged and swallowed so startup continues. The
        // Throwable itself is not logged.
        try {
            CrashDetectionHelper.setUpCrashDetection(getApplicationContext());
        } catch (Throwable t) {
            LOG.error("Could not setup CrashDetection");
        }

        // Sidebar action items are re-sent to CMS whenever the device locale changes. The receiver
        // is never unregistered, so it lives as long as the process.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CmsSideBar.updateActionItemsInCMS();
            }
        }, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

        final MAPInit internal = MAPInit.getInstance(this);
        internal.initialize();

        AndroidAppConfiguration.initialize(this);
        Database.initialize(this);
        CloudDriveClientFactory.initialize(this);
        PinCache.initialize(new CmsAdapter(this));

        // initialize the network connectivity information
        NetworkConnectivity.initialize(this);

        AndroidAppConfiguration.getInstance().setCustomerId("");

        // The assignment comes after the library initializations above, so getInstance() still
        // returns null while they run.
        instance = this;

        // Created after instance is set, so IdentityManager can already reach the application
        // through getInstance().
        identityManager = new IdentityManager(this);

        // Update the side bar actions
        CmsSideBar.updateActionItemsInCMS();

        //Listen to file Access request:
        CMSApi cms = CMSApi.instance(this);
        cms.registerCallback(Constants.SOURCE_URI, new CmsCallback(this));

        // The sidebar source has nothing to sync, so sync is a no-op. The work happens in execute,
        // which passes the object and command to CmsSideBar.runAction.
        cms.registerCallback(CmsSideBar.SIDEBAR_CMS_ACTIONS_SOURCE_URI,
                new Callback() {
                    @Override
                    public void sync(CMSServer cmsServer, Uri sourceUri) {
                    }

                    @Override
                    public Result execute(
                            CMSServer cmsServer,
                            Uri uri,
                            Uri libraryUri,
                            String object,
                            String command
                    ) {
                        return CmsSideBar.runAction(object,command);
                    }
                });


        // This runs on every process start. For a service that is already running, startService
        // only delivers the intent again.
        startService(
                new Intent(this, LocalFileObserverService.class)
        );

        // The lookup is asynchronous, so getUserAccountMarketplaceId() may still return null right
        // after onCreate.
        updateCustomerMarketplaceInfo();

    }

    /**
     * Gets the overall app object associated with the given context.
     *
     * @param context the context (e.g., activity) requesting the app object
     * @return the app object associated with the given <code>context</code>
     */
    public static ZicoApplication from(final Context context) {
        // The cast requires the manifest to declare this class as the application. Otherwise it
        // throws ClassCastException.
        return (ZicoApplication) context.getApplicationContext();
    }

    public static ZicoApplication getInstance() {
        return instance;
    }

    /**
     * Gets the package information for the app from the <code>PackageManager</code>.
     *
     * @return package information; an empty, non-null package info object on error
     */
    public PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ex) {
            LOG.error("Error getting package info", ex);
            // Fields of this empty object, such as versionName, stay null, so callers must handle
            // that case.
            return new PackageInfo(); // empty, non-null PackageInfo object
        }
    }

    /**
     * Finishes all open activities.
     */
    public void finishActivities() {
        for (final Activity activity : openActivities) {
            activity.finish();
        }
    }

    /**
     * Called when an activity is created.
     *
     * @param activity the created activity
     */
    public synchronized void activityCreated(final Activity activity) {
        openActivities.add(activity);
    }

    /**
     * Called when an activity is about to be destroyed.
     *
     * @param activity the activity being destroyed
     */
    public synchronized void activityDestroyed(final Activity activity) {
        openActivities.remove(activity);
    }

    /**
     * Records the launch start time so that the launch duration can be logged
     * when onLaunchComplete is called.
     */
    public synchronized void onLaunchStart() {
        launchStartMillis = System.currentTimeMillis();
        Utils.logDebug(LOG, "onLaunchStart: launchStartMillis=%s", launchStartMillis);
    }

    /**
     * Logs how long it took for Zico to be displayed to the user.
     */
    public synchronized void onLaunchComplete() {
        // A duration is logged only if onLaunchStart ran since the last completion. Resetting to 0
        // makes repeat calls log nothing. For example, a start at 1000 and a completion at 1750
        // logs 750 ms.
        if (launchStartMillis > 0) {
            final long launchMillis = System.currentTimeMillis() - launchStartMillis;
            Utils.logDebug(LOG, "onLaunchComplete: launchMillis=%s", launchMillis);
            launchStartMillis = 0;
        }
    }


    /**
     * Update the cached marketplace info.
     */
    public void updateCustomerMarketplaceInfo() {
        LOG.debug("Updating cached marketplace info ...");
        MAPAccountManager am = new MAPAccountManager(this);
        // This uses getInstance() rather than this, which is the same object once onCreate has
        // run.
        final CustomerAttributeStore cas = CustomerAttributeStore.getInstance(ZicoApplication.getInstance());
        final String account = am.getAccount();
        final com.amazon.identity.auth.device.api.Callback mapCallback = new com.amazon.identity.auth.device.api.Callback() {
            @Override
            public void onSuccess(Bundle bundle) {
                userAccountMarketplaceId = CustomerAttributeStore.getValueOrAttributeDefault(bundle);
                LOG.debug("Cached marketplace info set to: " + userAccountMarketplaceId);
            }

            @Override
            public void onError(Bundle bundle) {
            }
        };
        // Requests the "PFM" attribute for the current account. The result arrives only through
        // mapCallback.
        cas.getAttribute(account, "PFM", mapCallback, null, null);
    }

    public String getUserAccountMarketplaceId() {
        return userAccountMarketplaceId;
    }

    /**
     * Gets the minimum allowed time for the next background metadata sync.
     * <p>
     * The actual next document metadata sync time can be set to any time
     * after this time.
     *
     * @return the minimum allowed time for the next background metadata sync
     */
    public long getMinNextDocumentsSyncTime() {
        return minNextDocumentsSyncTime;
    }

    /**
     * Sets a new minimum allowed time for the next background metadata sync.
     * The stored time never moves backwards.
     *
     * @param minNextDocumentsSyncTime the requested minimum time
     */
    public void setMinNextDocumentsSyncTime(long minNextDocumentsSyncTime) {
        // The stored value never moves backwards; it starts at 0. For example, with 5000 stored, a
        // request of 3000 keeps 5000, while a request of 8000 stores 8000.
        this.minNextDocumentsSyncTime = Math.max(minNextDocumentsSyncTime, this.minNextDocumentsSyncTime);
    }

}
