/*
 * Checks that a device policy listing this app under DISABLED_APPS blocks the library. The policy
 * is set before the app starts. The launched activity then finishes at once, and its next started
 * intent is the device-admin action naming the blocking attribute.
 */
package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.zico.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PolicyBlockTest {

    /** J1: a device policy that disables the app sends the user to the policy screen instead. */
    @Test
    public void policyThatDisablesTheAppBlocksTheLibrary() {
        AmazonPolicyManager.setPolicy(Policy.newPolicy("POLICY_AMZN_APPS").setAttribute("DISABLED_APPS", "com.amazon.zico"));
        Host.start(true);
        Activity activity = Host.launch().get();

        // Finishing, together with the admin intent, shows that the policy screen replaced the
        // library.
        assertTrue(activity.isFinishing());
        Intent admin = Host.nextStartedActivity();
        assertEquals(Policy.ACTION_DEVICE_ADMIN, admin.getAction());
        assertEquals("DISABLED_APPS", admin.getStringExtra(Policy.EXTRA_ATTRIBUTE_NAME));
    }
}
