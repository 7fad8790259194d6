/*
 * Sends the set-up's auto-save broadcast twice, first with the DOCS extra set to true and then
 * with no extras, and checks after each that the auto-upload setting has been written off.
 * Auto-upload is switched on before each broadcast; otherwise the second check would already pass
 * on the first broadcast's result.
 */
package com.amazon.zico.receiver;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.host.Host;
import com.amazon.zico.manager.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OutOfBoxExperienceReceiverTest {

    /**
     * J19: the set-up's auto-save choice reaches auto-upload only where the drive takes new files,
     * which CdsManager does not: a yes still writes auto-upload off, and so does a broadcast without
     * the choice.
     */
    @Test
    public void autoSaveChoiceWritesAutoUploadOff() {
        Application app = Host.start(true);
        SettingsManager settings = LegacyZicoApplication.getInstance().getSettings();
        // Starting from on means only a write by the receiver can make the check below pass.
        settings.setAutoUploadEnabled(true);

        // Even this explicit yes must leave auto-upload off.
        app.sendBroadcast(new Intent("com.amazon.kindle.otter.oobe.ENABLE_AUTO_SAVE").putExtra("DOCS", true));
        Host.idle();
        assertFalse(settings.isAutoUploadEnabled());

        // A broadcast with no extras reads as no.
        settings.setAutoUploadEnabled(true);
        app.sendBroadcast(new Intent("com.amazon.kindle.otter.oobe.ENABLE_AUTO_SAVE"));
        Host.idle();
        assertFalse(settings.isAutoUploadEnabled());
    }
}
