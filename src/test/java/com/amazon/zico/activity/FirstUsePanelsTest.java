/*
 * Follows the first-use panels through the library's locations and checks the auto-save dialog.
 * assertPanels reads which of the full panel, the inline panel and the list are on screen, through
 * shown, which looks views up on the activity field. The test opens on an empty location and
 * follows a topic link. It then switches to the device with its one document, closes the inline
 * panel and switches back and forth to prove the close sticks. Last, each auto-save answer is
 * checked against the auto-upload setting.
 */
package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;

import com.amazon.zico.dialog.AutoSaveFtueDialog;
import com.amazon.zico.ftue.FtueActivity;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.LibraryScreen;
import com.amazon.zico.host.Ui;
import com.amazon.zico.legacy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FirstUsePanelsTest {

    private DocumentsActivity activity;

    /**
     * J8: an empty location shows the full panel, whose topic links start their screens; a
     * location with documents shows the inline panel above the list until it is closed, and the
     * close is remembered. The auto-save dialog's answers set auto-upload.
     */
    @Test
    public void panelsFollowTheLibraryAndTheCloseIsRemembered() throws Exception {
        Host.start(true);
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "report.pdf");
        ActivityController<DocumentsActivity> library = Host.launch();
        activity = library.get();
        // Even with the report saved on the device, the location shown first holds nothing, so
        // only the full panel appears.
        Host.settle(5000);
        assertPanels(true, false, false);
        Ui.tap(activity, "Transfer over USB");
        Activity topic = Host.startActivity(Host.nextStartedActivity()).get();
        assertEquals(FtueActivity.class, topic.getClass());
        assertEquals("Transfer documents from your computer", Ui.texts(topic).get(0));

        LibraryScreen.show(library, "Device");
        assertPanels(false, true, true);
        Ui.tap(activity, "Close");
        assertPanels(false, false, true);
        // After the close the inline panel never returns: the empty cloud shows the full panel and
        // the device shows only its list.
        for (String location : new String[] { "Cloud", "Device" }) {
            LibraryScreen.show(library, location);
            boolean empty = location.equals("Cloud");
            assertPanels(empty, false, !empty);
        }

        // The app offers this dialog only where Cloud Drive takes new uploads (CdsManager: never).
        for (String answer : new String[] { "Yes, Save Automatically", "No thanks" }) {
            // Yes is answered before No, so the second round proves the setting is switched back
            // off and not just left on.
            AutoSaveFtueDialog.showDialog(activity, activity.settings);
            Ui.tap(ShadowDialog.getLatestDialog(), answer);
            assertEquals(answer.startsWith("Yes"), activity.settings.isAutoUploadEnabled());
        }
    }

    private void assertPanels(boolean full, boolean inline, boolean list) {
        assertEquals("full", full, shown(R.id.ftue_full));
        assertEquals("inline", inline, shown(R.id.ftue_inline));
        assertEquals("list", list, shown(android.R.id.list));
        // The panel for unregistered use never shows in any of these states.
        assertFalse(shown(R.id.ftue_unregistered));
    }

    private boolean shown(int id) {
        // A missing view counts as not shown, and isShown also needs every ancestor to be visible.
        return activity.findViewById(id) != null && activity.findViewById(id).isShown();
    }
}
