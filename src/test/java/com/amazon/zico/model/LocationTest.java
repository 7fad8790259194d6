/*
 * Checks Location's key lookup and its fallback, which sort each location supports, the database
 * values a location covers, and that a Sort's key maps back to the same Sort.
 */
package com.amazon.zico.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Test
    public void locationKeysSortsAndDbValues() {
        assertEquals(Location.DEVICE, Location.fromKey("device", Location.CLOUD));
        // A null or unknown key returns the default that was passed in, whichever location that
        // is.
        assertEquals(Location.CLOUD, Location.fromKey(null, Location.CLOUD));
        assertEquals(Location.DEVICE, Location.fromKey("nowhere", Location.DEVICE));
        assertFalse(Location.DEVICE.supports(Sort.BY_FOLDER));
        assertTrue(Location.CLOUD.supports(Sort.BY_FOLDER));
        // The cloud location covers rows stored as "cloud" and rows stored as "cloud-device".
        assertArrayEquals(new String[] {"cloud", "cloud-device"}, Location.CLOUD.getDbLocation());
        assertEquals(Sort.BY_NAME, Sort.fromKey(Sort.BY_NAME.getKey(), Sort.DEFAULT));
    }
}
