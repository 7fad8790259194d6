/*
 * Decides where the app opens on each resume. If the POLICY_AMZN_APPS policy lists this package
 * under DISABLED_APPS, it starts the device admin policy intent and stays open. Otherwise it
 * builds a documents-screen intent from the stored last tab, the stored sort key and whether a
 * cloud or pdoc sync has succeeded, starts it with no animation and finishes. onStart records
 * start-up metrics before that choice is made.
 */
package com.amazon.zico.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.clouddrive.localstorage.Database;
import com.amazon.kor.demo.lib.DemoManager;
import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyAttribute;
import com.amazon.zico.Location;
import com.amazon.zico.R;
import com.amazon.zico.Sort;
import com.amazon.zico.Utils;
import com.amazon.zico.ZicoApplication;
import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.metrics.DetMetrics;
import com.amazon.zico.metrics.DetMetricsUtil;
import com.amazon.zico.metrics.FluidityMetrics;

import org.slf4j.Logger;

/**
 * Entry activity. This determines the tab that is loaded (cloud or device) and starts the
 * documents screen, unless the app is blocked by policy, in which case the device admin
 * policy intent is started instead.
 */
public class LauncherActivity extends KillableActivity {

    private static final Logger LOG = Utils.getLogger(LauncherActivity.class);

    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        ZicoApplication.getInstance().onLaunchStart();
        super.onStart();
        DetMetrics.incrementMetricCount("AppStart");
        DetMetricsUtil.recordFirstStartAsync();
        DetMetricsUtil.recordUserActivityAsync();
        FluidityMetrics.logAppStartBegin();
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume(){
        super.onResume();

        // This runs on every resume, so while the app stays blocked, returning to this activity
        // shows the policy intent again.
        if(isBlockedByPolicy()) {
            showPolicyBlockDialog();
        } else {
            // Passed through to the documents screen as its primed flag.
            final boolean dbPrimed = FileListingCommon.successfulCloudOrPdocSync();

            final Location startTab = getStartTab();
            // The stored value is cast to String as-is and is null when nothing was saved;
            // Sort.fromKey receives it unchanged.
            final String sortKey = (String) Database.getInstance().getValue("last_sort_by");
            final Sort startSort = Sort.fromKey(sortKey);
            final Intent intent = DocumentsActivity.newIntent(startTab, startSort, dbPrimed,
                    DocumentsActivity.ActivityReuseMode.StartNew);

            startActivity(intent);
            // Zero animation resources hide the hop through this activity.
            overridePendingTransition(0, 0);

            // Finishing removes the launcher from the back stack, so Back from the documents
            // screen does not come back here.
            finish();

            Utils.setSoftkeys(this, 1000, 1016);
        }
    }

    private boolean isBlockedByPolicy() {
        // The returned manager is not kept; only the static getPolicy call below is used.
        AmazonPolicyManager.newInstance(getApplicationContext());
        final Policy policy = AmazonPolicyManager.getPolicy(this, "POLICY_AMZN_APPS");
        // A missing policy or a missing attribute both count as not blocked, so the launch goes
        // ahead.
        if(policy == null) {
            LOG.warn("Policy POLICY_AMZN_APPS not found");
            return false;
        }
        final String packageName = getPackageName();

        final PolicyAttribute attribute = policy.getAttribute("DISABLED_APPS");
        if(attribute == null) {
            LOG.debug("PolicyAttribute DISABLED_APPS not found");
            return false;
        }

        if(attribute.contains(packageName)) {
            return true;
        }
        return false;
    }

    private void showPolicyBlockDialog() {
        final String packageName = getPackageName();
        // The intent names the same policy and attribute that isBlockedByPolicy read, and carries
        // this package as the only value.
        final Intent intent = Policy.newPolicy("POLICY_AMZN_APPS")
                .getIntentForDeviceAdmin("DISABLED_APPS", new String[]{packageName});
        startActivity(intent);
    }

    private Location getStartTab() {
        Context appContext = getApplicationContext();

        final DemoManager dm = new DemoManager(appContext);
        // if demo mode => always start on device tab.
        if(dm.isDemo()) {
            return Location.DEVICE;
        }

        // Null gives Location.DEFAULT, the exact string "device" gives DEVICE, and any other value
        // gives CLOUD.
        final String lastTab = (String) Database.getInstance().getValue("last_tab");
        if(lastTab == null) {
            return Location.DEFAULT;
        }

        if("device".equals(lastTab)) {
            return Location.DEVICE;
        }

        return Location.CLOUD;
    }
}
