/*
 * Starts the app signed in, drops the services its own start launched, sends the boot broadcast in
 * demo mode, and collects the class names of the services started afterwards, expecting both the
 * file observer and the updater service among them.
 */
package com.amazon.zico;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amazon.kor.demo.lib.DemoManager;
import com.amazon.zico.host.Host;
import com.amazon.zico.service.DocumentsUpdaterService;
import com.amazon.zico.service.LocalFileObserverService;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BootUpReceiverTest {

    /**
     * J20: on boot the local-file observer starts, and so do the background updates, which sync
     * the library while the device is in demo mode.
     */
    @Test
    public void bootStartsTheFileObserverAndTheBackgroundUpdates() throws InterruptedException {
        Application app = Host.start(false);
        // The app's own start: its update loop ends at once (no screen open, no demo mode).
        Host.settle(3000);
        // Without this, services launched by the app's own start would count as started by the
        // boot.
        shadowOf(app).clearStartedServices();
        DemoManager.setDemo(true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();

        Set<String> started = new HashSet<>();
        // Starts can arrive after the idle, so it polls up to 100 times, 50 ms apart (about five
        // seconds), and stops once two names are seen.
        for (int i = 0; i < 100 && started.size() < 2; i++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                started.add(intent.getComponent().getClassName());
            }
            Thread.sleep(50);
        }
        // Demo mode is turned off before the asserts, so a failing assert doesn't leave it on for
        // later tests.
        DemoManager.setDemo(false);
        assertTrue(started.toString(), started.contains(LocalFileObserverService.class.getName()));
        assertTrue(started.toString(), started.contains(DocumentsUpdaterService.class.getName()));
    }
}
