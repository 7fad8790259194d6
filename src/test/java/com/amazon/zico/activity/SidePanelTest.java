/*
 * Checks the library's side panel. Two documents are saved in different folders so that each
 * source group shows one and hides the other. Each group pick starts an intent delivered back to
 * the library, whose second text is then the group's title. The remaining entries are checked only
 * for the action of the intent they start.
 */
package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amazon.widget.SidePanelLayout;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;
import com.amazon.zico.lib.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SidePanelTest {

    /** J4: the side panel's source groups filter the list; its other entries start their screens. */
    @Test
    public void sourceGroupsFilterTheListAndOtherEntriesStartTheirScreens() throws Exception {
        Host.start(true);
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "report.pdf");
        // Saved under Attachments, letter falls in the e-mail group, while report in Downloads
        // falls in web downloads.
        Ui.saveToDevice("Attachments", "letter.docx");
        ActivityController<Activity> library = Host.launch();
        Activity activity = library.get();
        Host.settle(5000);
        View panel = ((SidePanelLayout) activity.findViewById(R.id.side_panel_layout)).getLeftPanel();

        // Each row holds the group, the document it must show and the one it must hide.
        String[][] groups = { { "E-mail Attachments", "letter", "report" }, { "Web Downloads", "report", "letter" } };
        for (String[] group : groups) {
            // The header's menu glyph is tapped each round to open the panel before an entry is
            // picked from it.
            Ui.tap(activity, "\u2630");
            Ui.tap(panel, group[0]);
            Ui.deliver(library, Host.nextStartedActivity());
            List<String> texts = Ui.texts(activity);
            assertEquals(group[0], texts.get(1));
            assertTrue(texts.toString(), texts.contains(group[1]));
            assertFalse(texts.toString(), texts.contains(group[2]));
        }

        String[][] entries = {
            { "Collections", "com.amazon.kindle.otter.action.SHOW_DOC_COLLECTIONS" },
            { "Add Documents", "com.amazon.zico.action.FtueShowAgain" },
            { "Settings", "com.amazon.zico.action.ShowSettings" },
            { "Help", "com.amazon.kindle.otter.csapp.ACTION_LAUNCH_CS_APP" } };
        for (String[] entry : entries) {
            Ui.tap(activity, "\u2630");
            Ui.tap(panel, entry[0]);
            assertEquals(entry[0], entry[1], Host.nextStartedActivity().getAction());
        }
    }
}
