/*
 * Checks DownloadManagerUtils' three mappings: numeric reasons to a DocumentsError, numeric
 * statuses to a DownloadState, and every ItemLocation constant to a DownloadState. Reason cases go
 * through assertErrors, which checks each listed reason against one expected error. Location cases
 * derive the expected state from each constant's name, so constants later added to ItemLocation
 * are checked without editing the test.
 */
package com.amazon.zico.util;

import static com.amazon.zico.util.DownloadManagerUtils.admReasonToDocumentError;
import static com.amazon.zico.util.DownloadManagerUtils.convertAdmStateToDownloadState;
import static com.amazon.zico.util.DownloadManagerUtils.convertCmsLocationToDownloadState;
import static org.junit.Assert.assertEquals;

import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.model.DownloadState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The download manager's statuses and reasons as the app reads them (no app is made). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadManagerUtilsTest {

    /** A row's error after a download ended or paused, by the download manager's reason. */
    @Test
    public void reasonsGiveTheRowsError() {
        // Each call lists every reason expected to give that error; a reason that appears in no
        // list is not checked at all.
        assertErrors(DocumentsError.None, 0, 490);
        assertErrors(DocumentsError.DownloadingErrorRetryable, 1, 2, 3, 4, 5);
        assertErrors(DocumentsError.StorageError, 1001, 1009);
        assertErrors(DocumentsError.StorageFull, 1006);
        assertErrors(DocumentsError.StorageUnavailable, 1007);
        assertErrors(DocumentsError.ObjectDownloadError, 1002, 1004, 1005, 1008);
        // Reasons outside the named groups, including 1003 inside the 1000s, must come out as
        // Unknown.
        assertErrors(DocumentsError.Unknown, 1000, 6, 1003, 404);
    }

    /** Only pending, running and paused downloads are under way; ended or unknown ones are idle. */
    @Test
    public void statusesAndLauncherLocationsGiveTheDownloadState() {
        // The two arrays are parallel: statuses[i] must give states[i], so 0, 8, 16 and 3 are all
        // expected to give IDLE.
        int[] statuses = {1, 2, 4, 0, 8, 16, 3};
        DownloadState[] states = {DownloadState.PENDING, DownloadState.RUNNING, DownloadState.PAUSED,
                DownloadState.IDLE, DownloadState.IDLE, DownloadState.IDLE, DownloadState.IDLE};
        for (int i = 0; i < statuses.length; i++) {
            // The message carries the status, so a failure names the case that broke.
            assertEquals("status " + statuses[i], states[i], convertAdmStateToDownloadState(statuses[i]));
        }
        for (ItemLocation location : ItemLocation.values()) {
            String name = location.name();
            // The ternaries are tried in order: the exact name DOWNLOADING_ACTIVE, then queued
            // names, then paused names. A name starting with DOWNLOADING_PAUSED and ending with
            // QUEUED_FOR_WIFI would therefore be expected as PENDING, because the queued test is
            // reached first.
            DownloadState expected = name.equals("DOWNLOADING_ACTIVE") ? DownloadState.RUNNING
                    : name.startsWith("DOWNLOADING_QUEUED") || name.endsWith("QUEUED_FOR_WIFI") ? DownloadState.PENDING
                    : name.startsWith("DOWNLOADING_PAUSED") ? DownloadState.PAUSED : DownloadState.IDLE;
            assertEquals(name, expected, convertCmsLocationToDownloadState(location));
        }
    }

    /**
     * Stops at the first reason that maps to a different error; a call with no reasons checks
     * nothing.
     */
    private static void assertErrors(DocumentsError expected, long... reasons) {
        for (long reason : reasons) {
            assertEquals("reason " + reason, expected, admReasonToDocumentError(reason));
        }
    }
}
