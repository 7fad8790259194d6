/*
 * Checks the refine menu's name and recent sorts on the cloud sample, and that the sort outlasts
 * the activity.
 */
package com.amazon.zico.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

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
public class SortTest {

    /** J3: the refine menu orders the cloud list by name and by recent; the library keeps the last sort. */
    @Test
    public void sortsTheListByNameAndRecentAndKeepsTheSort() {
        ActivityController<Activity> library = LibraryScreen.openOnCloudSample();
        Activity activity = library.get();

        LibraryScreen.sort(activity, "Name");
        assertEquals(asList(CloudSample.BY_NAME), LibraryScreen.rows(activity));

        // Destroying the activity and launching a new one, then settling, shows the name sort is
        // kept by the library and not just held in the old activity.
        library.pause().stop().destroy();
        Activity again = Host.launch().get();
        Host.settle(3000);
        assertEquals(asList(CloudSample.BY_NAME), LibraryScreen.rows(again));
        // Recent sorting still works on the relaunched screen.
        LibraryScreen.sort(again, "Recent");
        assertEquals(asList(CloudSample.BY_RECENT), LibraryScreen.rows(again));
    }
}
