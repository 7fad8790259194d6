/*
 * Checks the title, message and buttons of the error screen for every DocumentsError value. A
 * table maps each error to the expected dialog texts, and errors not named in it default to the
 * generic title and a lone OK. Each entry starts the error screen directly through its intent and
 * compares the texts of the latest dialog.
 */
package com.amazon.zico.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;
import com.amazon.zico.model.DocumentsError;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ErrorDialogTextsTest {

    /** The error screen's title, message and buttons for each document error. */
    @Test
    public void eachErrorShowsItsTextAndButtons() {
        Application app = Host.start(true);
        // Shared pieces of the expected texts; the wireless piece carries its own closing bracket,
        // so it must end an entry, as in NetworkUnavailable giving [Document Error, There is no
        // network connection. Turn on wireless and try again., OK, Turn On Wireless].
        String error = "Document Error";
        String wireless = "There is no network connection. Turn on wireless and try again., OK, Turn On Wireless]";
        String retryClear = ", OK, Retry]";
        // Insertion order keeps the checks in the order written, with the defaulted errors last.
        Map<DocumentsError, String> expected = new LinkedHashMap<>();
        expected.put(DocumentsError.None, "[" + error + ", OK]");
        expected.put(DocumentsError.Unknown, "[" + error + ", Clear" + retryClear);
        expected.put(DocumentsError.CloudDriveUnavailable,
                "[Cloud Unavailable, The cloud is not available right now. Try again later." + retryClear);
        expected.put(DocumentsError.NetworkUnavailable, "[" + error + ", " + wireless);
        expected.put(DocumentsError.AccountError, "[" + error + ", OK]");
        expected.put(DocumentsError.StorageError, "[" + error + ", Clear" + retryClear);
        expected.put(DocumentsError.StorageFull, "[" + error + ", Clear" + retryClear);
        expected.put(DocumentsError.StorageUnavailable, "[" + error + ", OK]");
        expected.put(DocumentsError.ObjectDownloadError, "[" + error + ", OK]");
        expected.put(DocumentsError.ObjectDownloadLimitReached,
                "[Download Limit Reached, This document has reached its download limit., OK, Clear]");
        expected.put(DocumentsError.ObjectDownloadRecycled,
                "[Document Deleted, This document has been deleted from the cloud., OK, Clear]");
        expected.put(DocumentsError.ObjectDownloadOverWanLimit, "[" + error + ", " + wireless);
        // Any error value left out of the table expects the generic title and OK, so a newly added
        // value is still checked.
        for (DocumentsError documentsError : DocumentsError.values()) {
            if (!expected.containsKey(documentsError)) {
                expected.put(documentsError, "[" + error + ", OK]");
            }
        }

        for (Map.Entry<DocumentsError, String> entry : expected.entrySet()) {
            Host.startActivity(ErrorDialogActivity.newIntent(app, "doc", entry.getKey()));
            // The expected strings follow the list's printed form, with items joined by comma and
            // space within brackets; the error's name labels a failure.
            assertEquals(entry.getKey().name(), entry.getValue(), Ui.texts(ShadowDialog.getLatestDialog()).toString());
        }
    }
}
