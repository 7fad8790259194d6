/*
 * Opens the settings screen signed in and checks its four texts in order, then checks that
 * auto-upload stays off: the switch is disabled, and a tap on its row changes neither the switch
 * nor the saved setting.
 */
package com.amazon.zico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** J11: the settings screen, saved to target/settings.png. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SettingsTest {

    @Test
    public void settingsShowAutoUploadOffAndTheDeviceEmail() throws Exception {
        Host.start(true);
        Activity activity = Host.startActivity(new Intent("com.amazon.zico.action.ShowSettings")).get();
        // The list must match exactly, so an added, removed or reordered text fails the test.
        assertEquals(List.of("Save to the Cloud Automatically", "Upload new and edited documents to the cloud",
                "Device E-mail Address", Host.DEVICE_EMAIL), Ui.texts(activity));

        // The drive takes no new files from this app (CdsManager.supportsNewFileUpload): the
        // switch is greyed out and a tap leaves auto-upload off.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        Switch toggle = (Switch) list.getChildAt(0).findViewById(android.R.id.switch_widget);
        assertFalse(toggle.isEnabled());
        // The click goes to the row at position 0, not to the switch, as a user's tap on the row
        // would.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Host.settle(2000);
        assertFalse(toggle.isChecked());
        // Checks the stored setting too, since the switch could stay unchecked while the setting
        // changed.
        assertFalse(LegacyZicoApplication.getInstance().getSettings().isAutoUploadEnabled());
        Ui.screenshot(activity, "settings.png");
    }
}
