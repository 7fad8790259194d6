/*
 * Checks that demo mode overrides the saved last location when the library opens. The demo flag
 * and a last location of CLOUD are both set before launch, so the activity's state showing DEVICE
 * can come only from demo mode.
 */
package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;

import com.amazon.kor.demo.lib.DemoManager;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.host.Host;
import com.amazon.zico.model.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DemoModeStartTest {

    /** J1: in demo mode the library opens on the device, whatever location was last shown. */
    @Test
    public void demoModeOpensTheDeviceList() {
        DemoManager.setDemo(true);
        Host.start(true);
        LegacyZicoApplication.getInstance().getSettings().setLastLocation(Location.CLOUD);
        DocumentsActivity activity = (DocumentsActivity) Host.launch().get();

        assertEquals(Location.DEVICE, activity.getState().location);
    }
}
