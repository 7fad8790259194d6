/*
 * Checks the conversions between the drive's ids and the library's UUID-text ids. It covers both
 * directions of one pair, ids that are already in device form or in neither form passing through
 * unchanged, and inputs that are rejected with IllegalArgumentException.
 */
package com.amazon.zico.manager.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The drive's ids (base64url of 16 bytes) and the library's (UUID text). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CdsManagerIdsUtilTest {
    private static final String CLOUD = "jI9d-vShTD6bP8oFtda47g";
    private static final String DEVICE = "8c8f5dfa-f4a1-4c3e-9b3f-ca05b5d6b8ee";

    @Test
    public void convertsBothWaysAndLeavesOtherIdsAlone() {
        assertEquals(CLOUD, CdsManagerIdsUtil.convertDeviceToCloudId(DEVICE));
        assertEquals(DEVICE, CdsManagerIdsUtil.convertCloudToDeviceId(CLOUD));
        // An id that contains the '-' and '_' characters converts too.
        assertEquals("fbffbfff-0000-4000-8000-0000000000ff", CdsManagerIdsUtil.convertCloudToDeviceId("-_-__wAAQACAAAAAAAAA_w"));
        // convertCloudToDeviceId returns a UUID, or a string it does not recognize, as given
        // instead of failing.
        assertEquals(DEVICE, CdsManagerIdsUtil.convertCloudToDeviceId(DEVICE));
        assertEquals("not-an-id", CdsManagerIdsUtil.convertCloudToDeviceId("not-an-id"));
        // decodeUUID rejects a 20-character string, two short of the 22 characters of the cloud
        // ids here, and convertDeviceToCloudId rejects input that is not UUID text.
        assertRejected(() -> CdsManagerIdsUtil.decodeUUID("AAAAAAAAAAAAAAAAAAAA"));
        assertRejected(() -> CdsManagerIdsUtil.convertDeviceToCloudId(CLOUD));
    }

    /**
     * Passes only on IllegalArgumentException; any other exception escapes and fails the test.
     */
    private static void assertRejected(Runnable conversion) {
        try {
            conversion.run();
            fail("converted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
