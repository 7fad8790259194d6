/*
 * Runs the cloud sync against a fake drive filled by CloudSample and watches the library screen
 * and the database follow it. First, the library must show the sample's documents in recent order,
 * and the database must hold its folders and documents. Next, a rename and a trash on the drive
 * must show up in the list within 30 s. Finally, with the drive stopped, a listener on the event
 * dispatcher counts completed sync attempts, and after two of them the list must be unchanged.
 */
package com.amazon.zico.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.host.CloudSample;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.LibraryScreen;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudSyncTest {

    /**
     * J13, cloud part: the sync brings the drive's folders and documents into the library, whose
     * cloud list shows the documents; a later sync drops a removed one and renames a renamed one;
     * with the drive unreachable the list stays.
     */
    @Test
    public void libraryFollowsTheDriveAndKeepsItsListWhileTheDriveIsDown() {
        // The returned ids index the sample's nodes; the rename and trash below act on the first
        // two.
        String[] ids = CloudSample.fill(Host.cloudDrive);
        Host.start(true);
        // On Wi-Fi, the sync asks the drive for changes every 10 seconds.
        Host.network(ConnectivityManager.TYPE_WIFI);
        Activity activity = Host.launch().get();
        // 15 s allows the first sync plus one 10 s polling interval.
        assertTrue(Host.waitFor(() -> LibraryScreen.rows(activity).equals(asList(CloudSample.BY_RECENT)), 15000));
        List<String> names = new ArrayList<>();
        for (DocumentsRow row : DatabaseImpl.getInstance().getAllDocuments()) {
            names.add(row.name);
        }
        // Folders are database rows too. Names keep their extensions in the database, while the
        // expected list rows have none.
        assertTrue(names.toString(), names.containsAll(asList("Work", "Travel", "Minutes.txt", "Atlas.pdf", "Budget.xlsx")));

        Host.cloudDrive.rename(ids[0], "Agenda.txt");
        Host.cloudDrive.trash(ids[1]);
        // 30 s leaves room for several 10 s polls.
        assertTrue(Host.waitFor(() -> LibraryScreen.rows(activity).equals(asList("Agenda", "Budget")), 30000));

        AtomicInteger syncs = new AtomicInteger();
        // The listener is registered only after the list has settled, so only syncs that finish
        // from here on are counted.
        ZicoEventDispatcher.getInstance().addDocumentsListingFetchListener(
                new DocumentsUpdaterService.DocumentsListingFetchListener() {
                    @Override
                    public void onDocumentListingFetchComplete(Date refreshStart) {
                        syncs.incrementAndGet();
                    }
                });
        Host.cloudDrive.stop();
        // The second sync from now has asked the drive again, and failed to reach it.
        assertTrue(Host.waitFor(() -> syncs.get() >= 2, 30000));
        // Syncs that fail to reach the drive must leave the rows as they were rather than clearing
        // them.
        assertEquals(asList("Agenda", "Budget"), LibraryScreen.rows(activity));
    }
}
