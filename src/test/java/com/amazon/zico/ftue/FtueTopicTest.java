/*
 * Checks the add-documents screen and the topic screens it leads to. Each topic link is tapped in
 * turn, its screen is started from the recorded intent, and its first text and an optional body
 * text are compared. The last screen is captured, and Send must reach the mail server once and
 * show the sent state. A fresh copy of that screen then checks the offline dialog, a refused
 * request and an unreachable server; both failures show the same toast, leave Send enabled and add
 * nothing to the outbox.
 */
package com.amazon.zico.ftue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.instructionsmail.server.InstructionsMailServer;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode lets the screenshot below render real drawing, and the qualifiers fix a
 * 1024 by 600 landscape mdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class FtueTopicTest {

    /**
     * The Send button's label, used both to tap it and to find it again.
     */
    private static final String SEND = "E-mail Me Instructions";

    /**
     * J10: the add-documents screen shows every topic again and each opens its screen; Send asks
     * the mail service for the instructions and reads sent; with no network the no-wifi dialog
     * shows; when the service refuses the request or can't be reached a toast says so.
     */
    @Test
    public void topicScreensShowTheirTopicAndSendTheInstructions() throws Exception {
        Host.start(true);
        Activity again = Host.startActivity(new Intent("com.amazon.zico.action.FtueShowAgain")).get();
        Host.settle(1000);
        // Each row holds the link text, the topic screen's first text and, for the e-mail topic
        // only, a body text that must appear on the screen.
        String[][] topics = {
            { "E-mail documents to " + Host.DEVICE_EMAIL, "E-mail documents to your tablet",
                "Send documents as e-mail attachments to " + Host.DEVICE_EMAIL + ", and they appear in your library." },
            { "Save from the web", "Save web pages to your tablet" },
            { "Transfer over USB", "Transfer documents from your computer" },
            { "Sync with the cloud", "Sync documents with the cloud" } };
        Activity topic = null;
        for (String[] link : topics) {
            Ui.tap(again, link[0]);
            // A tap only records the intent; starting it here creates the topic activity.
            topic = Host.startActivity(Host.nextStartedActivity()).get();
            Host.idle();
            List<String> texts = Ui.texts(topic);
            assertEquals(link[1], texts.get(0));
            // Rows with two entries pass the body check through the length test.
            assertTrue(texts.toString(), link.length < 3 || texts.contains(link[2]));
        }
        // The screen captured is the last topic's, the cloud sync screen.
        Ui.screenshot(topic, "first-use-topic.png");

        Ui.tap(topic, SEND);
        // A final copy is needed so the lambda can use the screen while topic is reassigned below.
        final Activity sync = topic;
        assertTrue(Host.waitFor(() -> Ui.find(sync, "Instructions Sent") != null, 10000));
        // Exactly one message goes to the device address, typed for the cloud sync topic.
        assertEquals(1, InstructionsMailServer.outbox().size());
        assertEquals(Host.DEVICE_EMAIL, InstructionsMailServer.outbox().get(0).to);
        assertEquals("SyncWithCloudInstructions", InstructionsMailServer.outbox().get(0).type);

        // A new instance started from the cloud topic's own intent is used for the failure cases.
        topic = Host.startActivity(new Intent(sync.getIntent())).get();
        ConnectivityManager connectivity = (ConnectivityManager) topic.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before going offline so it can be restored afterwards.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Host.offline();
        Ui.tap(topic, SEND);
        // The dialog's first text is its title; no message is sent while offline.
        assertEquals("No network connection", Ui.texts(ShadowDialog.getLatestDialog()).get(0));
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);

        // The service refuses an account that has no device e-mail address: not sent.
        CustomerAttributeStore.setAttribute(Host.ACCOUNT, "com.amazon.dcp.sso.property.deviceemail", null);
        // Send runs again with the network restored but with no device e-mail address on the
        // account.
        Ui.tap(topic, SEND);
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("The instructions could not be sent. Try again later.", ShadowToast.getTextOfLatestToast());
        // Send stays enabled after a failure, so the user can retry.
        assertTrue(Ui.find(topic, SEND).isEnabled());
        // Clearing the toast makes the next wait see only the toast from the next attempt.
        ShadowToast.reset();

        InstructionsMailServer.stop();
        // With the server stopped, the request cannot reach it.
        Ui.tap(topic, SEND);
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("The instructions could not be sent. Try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(Ui.find(topic, SEND).isEnabled());
        // Still one message: neither failed attempt added to the outbox.
        assertEquals(1, InstructionsMailServer.outbox().size());
    }
}
