/*
 * Launches the app from scratch and checks that the launcher opens DocumentsActivity on an empty
 * library, with its documents view, first-use panel and action bar on screen.
 */
package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.amazon.zico.R;
import com.amazon.zico.app.ZicoApplication;
import com.amazon.zico.host.Host;
import com.amazon.zico.view.DocumentsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchTest {

    /** J1: the launcher intent opens the library; an empty library shows its first-use panel. */
    @Test
    public void launcherOpensTheLibraryOnItsFirstUsePanel() {
        // Host.start returns the application, which must be the ZicoApplication.
        assertTrue(Host.start(true) instanceof ZicoApplication);
        Activity activity = Host.launch().get();
        Host.settle(5000);

        assertEquals(DocumentsActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.docs_view) instanceof DocumentsView);
        // The null check lets a missing panel fail the assert instead of throwing.
        View full = activity.findViewById(R.id.ftue_full);
        assertTrue(full != null && full.isShown());
        assertTrue(activity.findViewById(R.id.action_bar).isShown());
    }
}
