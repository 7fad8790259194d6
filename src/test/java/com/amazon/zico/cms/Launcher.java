package com.amazon.zico.cms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.kindle.cms.host.CmsCallbackCaller;
import com.amazon.kindle.cms.host.CmsHostServiceCalls;
import com.amazon.zico.host.Host;
import com.amazon.zico.model.Source;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.service.DocumentsUpdaterService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher's side of the CMS jobs, for the tests: what it shows, the verbs it sends. */
final class Launcher {
    static final String DOCS = "com.amazon.zico";
    static final String ACTIONS = "com.amazon.zico.ACTION_ITEMS";

    private Launcher() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device has no network: the Cloud Drive part of a sync is skipped, as on a device offline. */
    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The launcher runs a verb on an item through the app's CallbackService, and waits for the
     * Callback.Result code; a failed call gives -1.
     */
    static int execute(String source, String library, String key, String verb) throws Exception {
        CompletableFuture<Integer> result = new CompletableFuture<>();
        new CmsCallbackCaller(app(), new CmsHostServiceCalls(app())).execute(source, library, key, verb,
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
        Host.waitFor(result::isDone, 5000);
        Host.settle(2000);
        return result.get(1, TimeUnit.SECONDS);
    }

    /** Column values by item key, of the rows the launcher's content provider gives for a path. */
    static Map<String, String> query(String path, String column) {
        Map<String, String> values = new LinkedHashMap<>();
        Uri uri = Uri.parse("content://com.amazon.kindle.cms.content/" + path + "?version=1.0.1");
        try (Cursor cursor = app().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.put(cursor.getString(cursor.getColumnIndexOrThrow("key")),
                        cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    static CloudDriveFile cloudFile(String id, String name) {
        CloudDriveFile file = new CloudDriveFile();
        file.setObjectId(id);
        file.setName(name);
        file.setExtension(name.substring(name.lastIndexOf('.') + 1));
        file.setOriginalSource(Source.CLOUD_FILE);
        file.setSize(5);
        return file;
    }

    /**
     * What a sync does with the files Cloud Drive lists (DocumentsUpdaterService, whose Cloud Drive
     * server is not here): the database takes them, its callback sends them on to the CMS, the
     * list is told.
     */
    static void syncCloudDrive(CloudDriveObject... files) {
        DatabaseImpl.getInstance().putCloudDriveDocObjects(Arrays.asList(files),
                new DocumentsUpdaterService.DbUpdateCallback(app()), Collections.emptyList());
        app().getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
        Host.settle(3000);
    }

    /** A downloaded copy of a cloud document, as the download would leave it. */
    static File download(String objectId, String name) throws IOException {
        File file = new File(app().getExternalFilesDir(null), objectId + "/" + name);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("hello");
        }
        DatabaseImpl.getInstance().setDocumentsLocalPath(objectId, file.getAbsolutePath());
        return file;
    }

    /** The app's download requests the device download manager holds, by object id. */
    static List<String> downloadRequests() {
        IAmazonDownloadManager manager = (IAmazonDownloadManager) app().getSystemService("amazon_download");
        IAmazonDownloadManager.IQuery query = manager.createQuery();
        query.setFilterBySelf();
        IAmazonDownloadManager.ResultSet rows = query.runQuery();
        List<String> ids = new ArrayList<>();
        while (rows != null && rows.moveToNext()) {
            ids.add(rows.getAppDownloadId());
        }
        return ids;
    }

    /** Lets delayed main-thread work (posted with a delay) run, then the rest settle. */
    static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Host.settle(3000);
    }

    /** The texts of the shown text views, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the shown view with this text. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + texts(root));
        }
        view.performClick();
        Host.settle(3000);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Hands the library the intent it started for itself (DocumentsActivity is singleTop), as the
     * system does: paused, the new intent, resumed.
     */
    static void takeNewIntent(ActivityController<? extends Activity> controller) {
        Intent intent = Host.nextStartedActivity();
        controller.pause().newIntent(intent).resume();
        Host.settle(3000);
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** Taps, or long-presses, the library row that shows this title. */
    static void pressRow(Activity activity, String title, boolean longPress) {
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(title)) {
                int position = list.getFirstVisiblePosition() + i;
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
                Host.settle(3000);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(list));
    }
}
