/*
 * Checks that AndroidAppConfiguration.initialize loads the app's configuration into
 * Configuration's singleton, that present keys win over the passed defaults, and that a key read
 * without its mode suffix answers from the suffixed entry.
 */
package com.amazon.clouddrive.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.clouddrive.device.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidAppConfigurationTest {

    /** The app's start loads raw/configuration; keys written with the mode suffix answer the plain key. */
    @Test
    public void configurationAnswersThePlainAndTheModeKeys() {
        AndroidAppConfiguration.initialize(RuntimeEnvironment.getApplication());
        Configuration config = Configuration.getInstance();

        assertEquals("127.0.0.1", config.getString("SendToKindleService.endPoint.prod"));
        // The key exists, so 8444 is returned and the default 443 is ignored.
        assertEquals(8444, config.getInteger("SendToKindleService.port.prod", 443));
        assertTrue(config.getBoolean("SendToKindleService.https.prod", false));
        assertEquals("127.0.0.1", config.getString("ADriveService.endPoint"));
        assertEquals(8443, config.getInteger("ADriveService.port", 80));

        // A value written after loading under the suffixed key is also read through the plain key.
        config.setString("ADriveService.marketPlaceAsUrl.prod", "www.example.com");
        assertEquals("www.example.com", config.getString("ADriveService.marketPlaceAsUrl"));
        assertNull(config.getString("NoSuchService.endPoint"));
        // An unknown key gives null from getString and the passed default from getInteger.
        assertEquals(7, config.getInteger("NoSuchService.port", 7));
    }
}
