/*
 * Checks that the location toggle swaps the list's content. With one report saved on the device
 * and the cloud sample open, Device shows only report and Cloud shows the sample in
 * CloudSample.BY_RECENT order.
 */
package com.amazon.zico.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;

import com.amazon.zico.host.CloudSample;
import com.amazon.zico.host.LibraryScreen;
import com.amazon.zico.host.Ui;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocationSwitchTest {

    /** J2: the header's toggle switches the library between the cloud's documents and the device's. */
    @Test
    public void toggleSwitchesBetweenCloudAndDevice() throws IOException {
        // Saved before the library opens, so the device location lists it on its first load.
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "report.pdf");
        ActivityController<Activity> library = LibraryScreen.openOnCloudSample();
        Activity activity = library.get();

        LibraryScreen.show(library, "Device");
        // None of the cloud sample's documents are on the device, so report is the only row.
        assertEquals(asList("report"), LibraryScreen.rows(activity));

        LibraryScreen.show(library, "Cloud");
        assertEquals(asList(CloudSample.BY_RECENT), LibraryScreen.rows(activity));
    }
}
