/*
 * Checks the first-use panel that a signed-out start with an empty library shows. The host starts,
 * the library activity launches and settles, and then the register panel must be visible while the
 * full panel is absent from the layout. The register prompt must be among the screen's texts, and
 * the register button must start the account-adding action.
 */
package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;
import com.amazon.zico.legacy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UnregisteredPanelTest {

    /** Which first-use panel shows: with no account and an empty library, the register panel. */
    @Test
    public void signedOutEmptyLibraryShowsTheRegisterPanel() {
        Host.start(false);
        Activity activity = Host.launch().get();
        Host.settle(5000);

        assertTrue(activity.findViewById(R.id.ftue_unregistered).isShown());
        // Comparing with null shows the full panel's view is not in the layout at all, rather than
        // merely hidden.
        assertEquals(null, activity.findViewById(R.id.ftue_full));
        assertTrue(Ui.texts(activity).toString(), Ui.texts(activity).contains("Register your tablet to add documents"));
        activity.findViewById(R.id.ftue_register_button).performClick();
        assertEquals("com.amazon.dcp.sso.AddAccount", Host.nextStartedActivity().getAction());
    }
}
