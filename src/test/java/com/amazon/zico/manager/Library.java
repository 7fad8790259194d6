package com.amazon.zico.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.clouddrive.client.simple.CloudDriveObjectBuilder;
import com.amazon.zico.ZicoEventDispatcher;
import com.amazon.zico.event.DownloadStateChangeEvent;
import com.amazon.zico.host.Host;
import com.amazon.zico.manager.internal.CdsManagerParseUtil;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.service.DocumentsUpdaterService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/** The library as the download tests use it: a document of the drive in it, its rows, a tap. */
final class Library {
    private Library() {
    }

    /**
     * Puts a file in the drive's root and stores its node as the sync does (the tests do not wait
     * for the sync's turn); returns the app's id of the document.
     */
    static String addCloudFile(String name, byte[] bytes) throws Exception {
        String cloudId = Host.cloudDrive.addFile(name, Host.cloudDrive.rootId(), bytes, null);
        CloudDriveObjectInfo info = CdsManagerParseUtil.parseObjectInfo(Host.cloudDrive.node(cloudId));
        DatabaseImpl.getInstance().putCloudDriveDocObjects(
                Collections.singletonList(CloudDriveObjectBuilder.createObject(info)),
                new DocumentsUpdaterService.DbUpdateCallback(RuntimeEnvironment.getApplication()),
                Collections.emptyList());
        return info.getObjectId();
    }

    /** The download states the app tells about the object, each change once. */
    static List<DownloadStateChangeEvent> recordStates(final String objectId) {
        final List<DownloadStateChangeEvent> events = new CopyOnWriteArrayList<>();
        ZicoEventDispatcher.getInstance().addDownloadStateListener(event -> {
            if (objectId.equals(event.getObjectId())
                    && (events.isEmpty() || events.get(events.size() - 1).getState() != event.getState())) {
                events.add(event);
            }
        });
        return events;
    }

    /** The texts of the list row that shows this title, or none. */
    static List<String> row(Activity activity, String title) {
        View row = find(activity, title);
        return row == null ? Collections.<String>emptyList() : texts(row, new ArrayList<>());
    }

    /** Taps the list row that shows this title. */
    static void tapRow(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        View row = find(activity, title);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Host.idle();
    }

    /** Taps the view of the row that shows this text (e.g. a badge). */
    static void tap(Activity activity, String title, String text) {
        find(find(activity, title), text).performClick();
        Host.idle();
    }

    private static View find(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
