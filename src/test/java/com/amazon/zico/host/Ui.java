/*
 * Finds views by their exact text in shown view trees and acts on them as a user would, then pumps
 * the main looper with Host.idle or Host.settle. find is the base: tap, row, rowTexts and tapRow
 * all start from it, and rowOf climbs from the found text up to the direct child of the enclosing
 * ListView. The class also writes files to shared storage and saves screenshots under target/
 * through Start.
 */
package com.amazon.zico.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.zico.Start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

/**
 * What a user does on a screen, for the tests: finds shown views by their text, taps and long
 * presses them, and reads the screen back.
 */
public final class Ui {

    private Ui() {
    }

    /** The texts shown under the view, in layout order. */
    public static List<String> texts(View root) {
        // Collects the texts through Start.texts into a fresh list, so each call returns a new
        // list.
        return Start.texts(root, new ArrayList<String>());
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The shown view whose text is this one, or null. */
    public static View find(View view, String text) {
        // A view that isn't shown hides its whole subtree, so a hidden match is never found.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares characters, so styled text such as a Spanned matches its plain
        // string; only the exact whole text matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from last to first, so when two views show the same text, the
            // one drawn later, on top, is found.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown view with this text and lets the app work. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            // The failure message lists the texts under root, to show what was on the screen
            // instead.
            throw new AssertionError("No \"" + text + "\" on the screen: " + texts(root));
        }
        // performClick runs the view's click listener directly, without any touch events.
        view.performClick();
        Host.idle();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** The list row that shows this text. */
    public static View row(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("No row \"" + text + "\" on the screen: " + texts(root));
        }
        return rowOf(view);
    }

    public static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    /** The texts of the list row that shows this text, or none while no row shows it. */
    public static List<String> rowTexts(Activity activity, String text) {
        View view = find(activity, text);
        // A missing row gives an empty list rather than an error, so a test can poll until a row
        // appears or goes away.
        return view == null ? Collections.<String>emptyList() : texts(rowOf(view));
    }

    private static View rowOf(View view) {
        // Climbs the parents until it reaches the direct child of a ListView, which is the row as
        // the list knows it.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps a list row, as the list reports a tap on one of its items. */
    public static void tapRow(View root, String text) {
        View row = row(root, text);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick calls the list's item click handling with the row's position and id,
        // just as the list reports a tap on an item.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Host.idle();
    }

    public static void tapRow(Activity activity, String text) {
        tapRow(activity.getWindow().getDecorView(), text);
    }

    /** Long-presses a list row. */
    public static void longPressRow(Activity activity, String text) {
        // The long click goes to the whole row found from its text, not to the text view inside
        // it.
        row(activity, text).performLongClick();
        Host.idle();
    }

    /**
     * Hands an intent to a running activity, as the system does for a singleTop activity on top:
     * pause, onNewIntent, resume; then lets the app work (the activity loads what the intent asks for).
     */
    public static void deliver(ActivityController<? extends Activity> controller, Intent intent) {
        controller.pause().newIntent(intent).resume();
        Host.settle(3000);
    }

    /** Saves a small document into a folder of the device's shared storage, as a user or an app would. */
    public static File saveToDevice(String folder, String name) throws IOException {
        // The default content is the text "The content of " followed by the name, written as
        // UTF-8.
        return saveToDevice(folder, name, "The content of " + name);
    }

    public static File saveToDevice(String folder, String name, String content) throws IOException {
        // The folder is a public directory of external storage and is created if it is missing; an
        // existing file with the same name is overwritten.
        File directory = Environment.getExternalStoragePublicDirectory(folder);
        directory.mkdirs();
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Saves a screenshot of the dialog's window under target/. */
    public static void screenshot(Dialog dialog, String name) throws IOException {
        // The path is relative, so target/ is resolved against the working directory of the test
        // run.
        Start.screenshot(dialog.getWindow().getDecorView(), new File("target/" + name));
    }

    public static void screenshot(Activity activity, String name) throws IOException {
        // Check boxes animate to their new state; the picture shows where they end.
        activity.getWindow().getDecorView().jumpDrawablesToCurrentState();
        Start.screenshot(activity.getWindow().getDecorView(), new File("target/" + name));
    }
}
