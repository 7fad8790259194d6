/*
 * Checks folder browsing on the cloud sample. Sorted by folder, the root list matches
 * CloudSample.ROOT_BY_FOLDER. Tapping the Work folder starts an intent that Ui.deliver hands back
 * to the same library, which then lists only Budget, and Back after a settle restores the root
 * listing.
 */
package com.amazon.zico.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.amazon.zico.host.CloudSample;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.LibraryScreen;
import com.amazon.zico.host.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FolderBrowseTest {

    /** J5: sorted by folder, the cloud list shows the root's folders and documents; a folder opens, Back goes up. */
    @Test
    public void opensAFolderAndGoesBackUp() {
        ActivityController<Activity> library = LibraryScreen.openOnCloudSample();
        Activity activity = library.get();

        LibraryScreen.sort(activity, "Folder");
        assertEquals(asList(CloudSample.ROOT_BY_FOLDER), LibraryScreen.rows(activity));

        Ui.tapRow(activity, "Work");
        // The folder tap is recorded rather than run, so delivering it to this controller is what
        // opens the folder.
        Ui.deliver(library, Host.nextStartedActivity());
        assertEquals(asList("Budget"), LibraryScreen.rows(activity));

        activity.onBackPressed();
        Host.settle(3000);
        assertEquals(asList(CloudSample.ROOT_BY_FOLDER), LibraryScreen.rows(activity));
    }
}
