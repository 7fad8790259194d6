/*
 * Checks the drive manager's quick update check against a sample drive. The state object from
 * createCheckForUpdateState holds what the previous check saw, so the same state is passed to
 * every call. The check turns true for a rename or removal of an item it has already seen, and
 * stays false for new files and folders.
 */
package com.amazon.zico.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.host.CloudSample;
import com.amazon.zico.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CdsManagerCheckForUpdatesTest {

    /** The sync's quick check asks for a full listing when a listed document changed, and only then. */
    @Test
    public void seesChangesOfTheDocumentsItListsOnly() throws Exception {
        String[] ids = CloudSample.fill(Host.cloudDrive);
        Host.start(true);
        CloudDriveManager drive = LegacyZicoApplication.getInstance().getCloudDriveManager();
        Object state = drive.createCheckForUpdateState();
        // A fresh state reports true once, then false, so the state remembers what the first check
        // saw.
        assertTrue(drive.checkForUpdates(state));
        assertFalse(drive.checkForUpdates(state));

        Host.cloudDrive.addFile("Beach.jpg", Host.cloudDrive.rootId(), new byte[] {1}, null);
        Host.cloudDrive.addFolder("Photos", Host.cloudDrive.rootId());
        // New items at the root are not changes to listed documents, so the check stays false.
        assertFalse(drive.checkForUpdates(state));

        Host.cloudDrive.rename(ids[1], "World atlas.pdf");
        assertTrue(drive.checkForUpdates(state));
        Host.cloudDrive.remove(ids[0]);
        assertTrue(drive.checkForUpdates(state));
        // Once a removal has been reported, the next check is quiet again.
        assertFalse(drive.checkForUpdates(state));
    }
}
