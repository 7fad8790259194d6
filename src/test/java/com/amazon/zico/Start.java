/*
 * Runs the app once under Robolectric as a manual tool rather than a check: two system properties
 * choose the account and whether the cloud drive is filled first, then the launcher activity
 * starts and is left to settle. The texts of the visible views are printed and the decor view is
 * drawn to PNG files; with cloud documents it waits for the list, saves it, sorts by folder and
 * saves again.
 */
package com.amazon.zico;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.zico.host.CloudSample;
import com.amazon.zico.host.Host;
import com.amazon.zico.host.LibraryScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Starts the program under Robolectric, its host here: the device's part (Host), then the app from
 * its manifest and its launcher activity. Prints the texts on the screen and saves a screenshot to
 * target/start.png. Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dstart.signedOut=true starts it without an account; -Dstart.cloudDocs=true puts two folders and
 * three documents on the cloud drive first, waits for the sync and saves target/cloud-list.png, then
 * target/cloud-folders.png sorted by folder).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class Start {

    @Test
    public void start() throws IOException {
        // Boolean.getBoolean is true only when the system property holds "true", ignoring case; an
        // unset property gives false.
        boolean cloudDocs = Boolean.getBoolean("start.cloudDocs");
        if (cloudDocs) {
            // The drive is filled before the host starts, so the first sync already lists these
            // documents.
            CloudSample.fill(Host.cloudDrive);
        }
        // Signed in unless start.signedOut is true.
        Host.start(!Boolean.getBoolean("start.signedOut"));
        Activity activity = Host.launch().get();
        Host.settle(15000);
        if (cloudDocs) {
            // The first sync lists the drive; the library opens on its CLOUD list.
            Host.waitFor(() -> LibraryScreen.rows(activity).size() == CloudSample.BY_RECENT.length, 15000);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        for (String text : texts(root, new ArrayList<>())) {
            System.out.println("  " + text);
        }
        File file = new File(cloudDocs ? "target/cloud-list.png" : "target/start.png");
        screenshot(root, file);
        System.out.println("Screenshot: " + file.getAbsolutePath());
        if (cloudDocs) {
            // Sorted by folder, the list shows the drive's root: its folders, then its documents.
            LibraryScreen.sort(activity, "Folder");
            File folders = new File("target/cloud-folders.png");
            screenshot(root, folders);
            System.out.println("By folder: " + LibraryScreen.rows(activity) + ", screenshot: " + folders.getAbsolutePath());
        }
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> texts(View view, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree adds
        // nothing.
        if (!view.isShown()) {
            return out;
        }
        // Empty texts are skipped, and newlines become spaces so each text prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    public static void screenshot(View root, File file) throws IOException {
        // The bitmap takes the root's laid-out size; createBitmap throws if either side is 0, so
        // the root must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the folder when missing; for target/start.png the parent is target.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
