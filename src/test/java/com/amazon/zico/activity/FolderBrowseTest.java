package com.amazon.zico.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.zico.host.CloudSample;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.LibraryScreen;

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
        CloudSample.fill(Host.cloudDrive);
        Host.start(true);
        ActivityController<Activity> library = Host.launch();
        Activity activity = library.get();
        assertTrue(Host.waitFor(() -> LibraryScreen.rows(activity).size() == 3, 15000));

        LibraryScreen.sort(activity, "Folder");
        assertEquals(asList(CloudSample.ROOT_BY_FOLDER), LibraryScreen.rows(activity));

        LibraryScreen.tapRow(activity, "Work");
        LibraryScreen.takeNewIntent(library);
        assertEquals(asList("Budget"), LibraryScreen.rows(activity));

        activity.onBackPressed();
        Host.settle(3000);
        assertEquals(asList(CloudSample.ROOT_BY_FOLDER), LibraryScreen.rows(activity));
    }
}
