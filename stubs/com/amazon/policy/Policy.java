// Stand-in for the device policy service's policy: named attributes, each a list of values. The
// host builds one with newPolicy and setAttribute, and sets it with AmazonPolicyManager.setPolicy.
package com.amazon.policy;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class Policy {

    /** Action of the intent that asks the device administration screen to change a policy. */
    public static final String ACTION_DEVICE_ADMIN = "com.amazon.policy.action.DEVICE_ADMIN";
    public static final String EXTRA_POLICY_NAME = "com.amazon.policy.extra.POLICY_NAME";
    public static final String EXTRA_ATTRIBUTE_NAME = "com.amazon.policy.extra.ATTRIBUTE_NAME";
    public static final String EXTRA_ATTRIBUTE_VALUES = "com.amazon.policy.extra.ATTRIBUTE_VALUES";

    private final String name;
    private final Map<String, PolicyAttribute> attributes = new HashMap<>();

    private Policy(String name) {
        this.name = name;
    }

    public static Policy newPolicy(String name) {
        return new Policy(name);
    }

    public String getName() {
        return name;
    }

    /**
     * @return the attribute, or null when the policy does not have it
     */
    public synchronized PolicyAttribute getAttribute(String attributeName) {
        return attributes.get(attributeName);
    }

    /** Host side: sets an attribute's values. */
    public synchronized Policy setAttribute(String attributeName, String... values) {
        attributes.put(attributeName, new PolicyAttribute(values));
        return this;
    }

    /**
     * @return an intent for the device administration screen about the given attribute values of
     *         this policy
     */
    public Intent getIntentForDeviceAdmin(String attributeName, String[] values) {
        return new Intent(ACTION_DEVICE_ADMIN)
                .putExtra(EXTRA_POLICY_NAME, name)
                .putExtra(EXTRA_ATTRIBUTE_NAME, attributeName)
                .putExtra(EXTRA_ATTRIBUTE_VALUES, values);
    }
}
