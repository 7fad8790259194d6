/*
 * Reads the device policy that lists disabled apps and reports whether this package is on it. If
 * it is, showPolicyBlockDialog sends the user to the device admin screen for that policy. The
 * class holds one activity, whose package name and context both methods use.
 */
package com.amazon.zico.manager;

import android.content.Intent;

import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyAttribute;
import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.util.LogUtil;

import org.slf4j.Logger;

/**
 * Checks the device policy that can disable this app, for one activity.
 */
public class PolicyManager {

    private static final Logger LOG = LogUtil.getLogger(PolicyManager.class);

    private static final String POLICY_AMZN_APPS = "POLICY_AMZN_APPS";
    private static final String DISABLED_APPS = "DISABLED_APPS";

    private final AbstractActivity activity;

    public PolicyManager(AbstractActivity activity) {
        this.activity = activity;
    }

    /**
     * A missing policy or a missing DISABLED_APPS attribute counts as not blocked.
     */
    public boolean isBlockedByPolicy() {
        // The returned instance is not stored. Only the call itself, made before the static
        // getPolicy, is relied on.
        AmazonPolicyManager.newInstance(activity.getApplicationContext());
        final Policy policy = AmazonPolicyManager.getPolicy(activity, POLICY_AMZN_APPS);
        if (policy == null) {
            LOG.warn("Policy POLICY_AMZN_APPS not found");
            return false;
        }
        final String packageName = activity.getPackageName();

        final PolicyAttribute attribute = policy.getAttribute(DISABLED_APPS);
        if (attribute == null) {
            LOG.debug("PolicyAttribute DISABLED_APPS not found");
            return false;
        }

        // Matching is left to PolicyAttribute.contains on the bare package name.
        return attribute.contains(packageName);
    }

    /**
     * Starts the device admin screen for the policy that disables this app.
     */
    public void showPolicyBlockDialog() {
        final String packageName = activity.getPackageName();
        final Intent intent = Policy.newPolicy(POLICY_AMZN_APPS)
                .getIntentForDeviceAdmin(DISABLED_APPS, new String[]{packageName});
        activity.startActivity(intent);
    }
}
