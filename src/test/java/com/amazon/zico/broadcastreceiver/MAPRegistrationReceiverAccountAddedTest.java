/*
 * Checks that an account-added broadcast finishes the open library activity and starts the
 * documents updater service. The host starts signed out and the activity settles first. The
 * started-services record is then cleared, so the service read after the broadcast is the one the
 * broadcast caused and not one left over from start-up.
 */
package com.amazon.zico.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.amazon.zico.host.Host;
import com.amazon.zico.service.DocumentsUpdaterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MAPRegistrationReceiverAccountAddedTest {

    /** J21: when an account is added, the open screens close and the library syncs for it. */
    @Test
    public void accountAddedClosesTheScreensAndSyncs() {
        Application app = Host.start(false);
        Activity activity = Host.launch().get();
        Host.settle(3000);
        shadowOf(app).clearStartedServices();

        // Signing in comes before the broadcast, so the account exists when the receiver handles
        // it.
        Host.signIn();
        app.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.added"));
        Host.idle();

        assertTrue(activity.isFinishing());
        assertEquals(DocumentsUpdaterService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
