package com.amazon.zico.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.amazon.zico.host.CloudSample;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.LibraryScreen;

import java.io.File;
import java.io.FileOutputStream;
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
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        new FileOutputStream(new File(downloads, "report.pdf")).close();
        CloudSample.fill(Host.cloudDrive);
        Host.start(true);
        ActivityController<Activity> library = Host.launch();
        Activity activity = library.get();
        assertTrue(Host.waitFor(() -> LibraryScreen.rows(activity).equals(asList(CloudSample.BY_RECENT)), 15000));

        LibraryScreen.tap(activity, "Device");
        LibraryScreen.takeNewIntent(library);
        assertEquals(asList("report"), LibraryScreen.rows(activity));

        LibraryScreen.tap(activity, "Cloud");
        LibraryScreen.takeNewIntent(library);
        assertEquals(asList(CloudSample.BY_RECENT), LibraryScreen.rows(activity));
    }
}
