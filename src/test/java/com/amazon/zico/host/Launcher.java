/*
 * Acts as the launcher toward the app in tests. execute sends a verb through a CmsCallbackCaller
 * and blocks until the result code arrives, query reads rows from the launcher's content
 * authority, and pass advances the main looper's clock. Each of them lets the app settle through
 * Host before returning, and all of them use the application that Host.start created.
 */
package com.amazon.zico.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.amazon.kindle.cms.host.CmsCallbackCaller;
import com.amazon.kindle.cms.host.CmsHostServiceCalls;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** The launcher's side of the CMS jobs, for the tests: what it shows, the verbs it sends. */
public final class Launcher {
    /** The app's two sources in the launcher's library, each with its library. */
    public static final String DOCS = "com.amazon.zico";
    /**
     * Each library name goes with the source just above it when calling execute.
     */
    public static final String DOCS_LIBRARY = "kindle.content.docs";
    public static final String ACTIONS = "com.amazon.zico.ACTION_ITEMS";
    public static final String ACTIONS_LIBRARY = "kindle.content.actions";

    private Launcher() {
    }

    /**
     * The launcher runs a verb on an item through the app's CallbackService, and waits for the
     * Callback.Result code; a failed call gives -1.
     */
    public static int execute(String source, String library, String key, String verb) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The result arrives through a listener that may be called on another thread, so it is
        // handed over through a future; any failure is mapped to -1.
        CompletableFuture<Integer> result = new CompletableFuture<>();
        new CmsCallbackCaller(app, new CmsHostServiceCalls(app)).execute(source, library, key, verb,
                new CmsCallbackCaller.ResultListener() {
                    @Override
                    public void onResult(int code) {
                        result.complete(code);
                    }

                    @Override
                    public void onFailure(Exception failure) {
                        result.complete(-1);
                    }
                });
        // Waits up to five seconds for a result, then lets follow-up work settle for up to two; if
        // no result was ever given, get throws a TimeoutException after one more second.
        Host.waitFor(result::isDone, 5000);
        Host.settle(2000);
        return result.get(1, TimeUnit.SECONDS);
    }

    /** Column values by item key, of the rows the launcher's content provider gives for a path. */
    public static Map<String, String> query(String path, String column) {
        Map<String, String> values = new LinkedHashMap<>();
        // The path is appended after the authority, and the version parameter is always 1.0.1.
        Uri uri = Uri.parse("content://com.amazon.kindle.cms.content/" + path + "?version=1.0.1");
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            // The LinkedHashMap keeps the cursor's row order; if two rows share a key, the later
            // row's value is stored at the earlier row's position.
            while (cursor.moveToNext()) {
                values.put(cursor.getString(cursor.getColumnIndexOrThrow("key")),
                        cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /** Lets delayed main-thread work (posted with a delay) run, then the rest settle. */
    public static void pass(long seconds) {
        // idleFor moves the main looper's clock forward and runs the messages that fall due within
        // that span, which plain idle would not; settle then handles whatever they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Host.settle(3000);
    }
}
