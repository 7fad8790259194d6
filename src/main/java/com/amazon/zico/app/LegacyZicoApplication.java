package com.amazon.zico.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.amazon.clouddrive.cms.CmsCallback;
import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.clouddrive.config.AndroidAppConfiguration;
import com.amazon.clouddrive.network.NetworkConnectivity;
import com.amazon.dcp.metrics.CrashDetectionHelper;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.Callback;
import com.amazon.zico.Constants;
import com.amazon.zico.adapter.CmsMenuAdapter;
import com.amazon.zico.event.DomainEvent;
import com.amazon.zico.manager.CloudDocsModificationTracker;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.DemoModeManager;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.metrics.FluidityMetrics;
import com.amazon.zico.service.LocalFileObserverService;
import com.amazon.zico.task.BackgroundUpdateThread;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;
import com.squareup.otto.Bus;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Base application that wires startup work: CMS callbacks, background services, and cached account
 * data.
 */
@Deprecated
public abstract class LegacyZicoApplication extends AbstractApplication {
    public static final boolean DEVELOPER_MODE = true;
    public static final Logger LOG = LogUtil.getLogger(LegacyZicoApplication.class);

    @Deprecated
    public static LegacyZicoApplication instance;

    /**
     * Filled and emptied through activityCreated and activityDestroyed.
     */
    private final List<Activity> openActivities = new ArrayList<>();
    @Inject Bus bus;
    @Inject CloudDocsModificationTracker cloudDocsModificationTracker;
    @Inject CloudDriveManager cloudDriveManager;
    @Inject CmsMenuAdapter cmsMenuAdapter;

    @Inject DemoModeManager demoManager;
    @Inject Lazy<DocsDownloadManager> downloadManager;
    @Inject SettingsManager settings;

    /**
     * Set when the object is constructed and reset to 0 by the first onLaunchComplete, so only the
     * first launch is measured.
     */
    private long launchStartMillis = System.currentTimeMillis();
    private String userAccountMarketplaceId = null;
    private long minNextDocumentsSyncTime = 0;

    @Override public void onCreate() {
        // Fields are injected in attachBaseContext, so settings is usable here before
        // super.onCreate.
        settings.getApplicationInstallationId();
        // This section stays open across the whole method and is closed by the last
        // endTraceSection; the sections opened inside nest within it.
        beginTraceSection("LegacyZicoApplication.onCreate");
        super.onCreate();

        LOG.info("DEVELOPER_MODE = {}", DEVELOPER_MODE);

        LegacyZicoApplication.instance = this;

        // When cloud drive does not support new file upload, auto upload is turned off
        if (!cloudDriveManager.supportsNewFileUpload()) {
            settings.setAutoUploadEnabled(false);
        }

        // Runs on the pool thread alongside the rest of onCreate, so nothing below can rely on
        // this work having finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The begin/end pair stays on the pool thread, so the trace section opens and
                // closes on the same thread.
                beginTraceSection("Application initialization");
                CrashDetectionHelper.setUpCrashDetection(getApplicationContext());

                cloudDocsModificationTracker.rebind();

                // Refresh the CMS action items when the locale changes
                registerReceiver(new BroadcastReceiver() {
                    @Override public void onReceive(Context context, Intent intent) {
                        cmsMenuAdapter.updateCmsActionItemsAsync();
                    }
                }, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));

                MAPInit.getInstance(LegacyZicoApplication.this).initialize();

                //region Fluidity report
                MetricsUtil.incrementMetricCount("AppStart");
                FluidityMetrics.logAppStartBegin();
                //endregion
                startService(new Intent(LegacyZicoApplication.this, LocalFileObserverService.class));

                BackgroundUpdateThread.startUpdates();
                endTraceSection();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        beginTraceSection("Initialize singletons");
        AndroidAppConfiguration.initialize(this);
        NetworkConnectivity.initialize(this);
        AndroidAppConfiguration.getInstance().setCustomerId("");
        endTraceSection();

        beginTraceSection("CMS Initialization");
        // Action items are refreshed here at startup and again on every locale change.
        cmsMenuAdapter.updateCmsActionItemsAsync();
        CMSApi cmsApi = CMSApi.instance(this);
        Callback cmsCallback = new CmsCallback(this);
        // Content sync and sidebar actions use separate source URIs, each with its own callback.
        cmsApi.registerCallback(Constants.SOURCE_URI, cmsCallback);
        Callback cmsActionCallback = new Callback() {
            @Override
            public void sync(CMSServer cmsServer, Uri sourceUri) {
            }

            @Override
            public Result execute(CMSServer cmsServer, Uri sourceUri, Uri libraryUri, String id, String action) {
                return cmsMenuAdapter.runAction(id, action);
            }
        };
        cmsApi.registerCallback(Constants.SIDEBAR_CMS_ACTIONS_SOURCE_URI, cmsActionCallback);

        endTraceSection();

        // Load Customer Marketplace information
        updateCustomerMarketplaceInfo();
        // Closes the section opened at the start of onCreate.
        endTraceSection();
    }

    public abstract LegacyCmsAdapter createCmsAdapter();

    /**
     * Provide ZicoApplication from a context.
     * @param context
     */
    public static LegacyZicoApplication from(Context context) {
        // Throws ClassCastException if the application context is not a LegacyZicoApplication.
        return (LegacyZicoApplication)context.getApplicationContext();
    }

    /**
     * Provide ZicoApplication directly.
     * @return ZicoApplication instance
     */
    public static LegacyZicoApplication getInstance() {
        return instance;
    }

    public static DocsDownloadManager getDownloadManager() {
        // The manager is created on the first call and then reused, through Dagger's Lazy.
        return LegacyZicoApplication.getInstance().downloadManager.get();
    }

    /**
     * Finishes all activities.
     */
    public void finishActivities() {
        for (Activity activity : openActivities) {
            activity.finish();
        }
    }

    /**
     * Adds an Activity to those tracked, so that they can be closed when
     * necessary.
     *
     * @param activity Activity to register.
     */
    public synchronized void activityCreated(Activity activity) {
        openActivities.add(activity);
    }

    /**
     * Removes an Activity from those tracked.
     *
     * @param activity Activity to unregister.
     */
    public synchronized void activityDestroyed(Activity activity) {
        openActivities.remove(activity);
    }

    /**
     * Method called when the application UI has been launched and is available to the user.
     */
    public synchronized void onLaunchComplete() {
        // Logs only the first call. For example, a start at 1000 ms and completion at 3500 ms logs
        // 2500; later calls see 0 and skip.
        long startMillis = launchStartMillis;
        if (startMillis > 0) {
            long launchMillis = System.currentTimeMillis() - startMillis;
            LOG.debug("onLaunchComplete: launchMillis={}", launchMillis);
            launchStartMillis = 0;
        }
    }

    /**
     * Constructs a new async task that is responsible for loading the marketplace info in the
     * background and caching it for the lifetime of the application.
     */
    public void updateCustomerMarketplaceInfo() {
        new AsyncTask<Void, Void, Void>() {
            @Override protected Void doInBackground(Void... params) {
                MAPAccountManager maManager = new MAPAccountManager(LegacyZicoApplication.this);
                CustomerAttributeStore customerAttributeStore = CustomerAttributeStore.getInstance(LegacyZicoApplication.this);
                String account = maManager.getAccount();
                // The value arrives through the callback. On error it keeps its previous value,
                // which is null if no call has succeeded.
                customerAttributeStore.getAttribute(account, "PFM", new com.amazon.identity.auth.device.api.Callback() {
                    @Override public void onSuccess(Bundle bundle) {
                        userAccountMarketplaceId = CustomerAttributeStore.getValueOrAttributeDefault(bundle);
                        LOG.debug("Cached marketplace info set to: {}", userAccountMarketplaceId);
                    }

                    @Override public void onError(Bundle bundle) {

                    }
                }, null, null);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Get the cached User Account Marketplace Id (PFM) if available, otherwise returns null
     * @return Cached User Account Marketplace Id
     */
    public String getUserAccountMarketplaceId() {
        return userAccountMarketplaceId;
    }

    /**
     * Posts an event on the application event bus.
     * @param event Posted event.
     */
    public void postEvent(DomainEvent event) {
        bus.post(event);
    }

    /**
     * Provides minimum next document sync time
     * @return min next document sync time in ms (or 0 if none has been set yet)
     */
    public long getMinNextDocumentsSyncTime() {
        // 0 means no minimum has been set yet.
        return minNextDocumentsSyncTime;
    }

    /**
     * Sets minimum next document sync time
     * @param nextSyncTime min next document sync time in ms
     */
    public void setMinNextDocumentsSyncTime(long nextSyncTime) {
        minNextDocumentsSyncTime = nextSyncTime;
    }

    public SettingsManager getSettings() {
        return settings;
    }

    public CloudDriveManager getCloudDriveManager() {
        return cloudDriveManager;
    }

    public DemoModeManager getDemoManager() {
        return demoManager;
    }
}
