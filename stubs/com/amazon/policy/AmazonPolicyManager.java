// Stand-in for the device policy service. No policy is set until the host sets one, so nothing is
// blocked by default.
package com.amazon.policy;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class AmazonPolicyManager {

    private static final Map<String, Policy> POLICIES = new HashMap<>();

    private AmazonPolicyManager() {
    }

    public static AmazonPolicyManager newInstance(Context context) {
        return new AmazonPolicyManager();
    }

    /**
     * @return the policy of that name, or null when none is set
     */
    public static Policy getPolicy(Context context, String policyName) {
        synchronized (POLICIES) {
            return POLICIES.get(policyName);
        }
    }

    /** Host side: sets a policy, replacing one of the same name. */
    public static void setPolicy(Policy policy) {
        synchronized (POLICIES) {
            POLICIES.put(policy.getName(), policy);
        }
    }

    /** Host side: removes the policy of that name. */
    public static void removePolicy(String policyName) {
        synchronized (POLICIES) {
            POLICIES.remove(policyName);
        }
    }
}
