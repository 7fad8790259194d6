/*
 * Watches one directory for files that finish being written or are moved in, and starts a
 * save-back for the single file tracked for its object id. On each such event it builds the full
 * path, checks in the database that this path is the one stored for the object and has a stored
 * update date, and compares the file's modification time with that date. When the file is newer it
 * starts ActionSendService with the path and object id, stores the new time and counts the
 * attempt.
 */
package com.amazon.zico.saveback;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

import com.amazon.clouddrive.localstorage.Database;
import com.amazon.zico.Utils;
import com.amazon.zico.metrics.DetMetrics;
import com.amazon.zico.service.ActionSendService;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;

/**
 * This is the FileObserver implementation to manage updating a single file in Cloud Drive.
 */
public class OpenFileObserver extends FileObserver {

    private static final Logger LOG = Utils.getLogger(OpenFileObserver.class);

    private final String mObjectId;

    private final String mBasePath;

    private final Context mServiceContext;

    public OpenFileObserver(String objectId, String basePath, Context serviceContext) {
        // Only close-after-write and moved-in events are requested, on the directory passed as the
        // base path.
        super(basePath, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        mObjectId = objectId;
        mBasePath = basePath;
        mServiceContext = serviceContext;
    }

    @Override
    public void onEvent(int event, String file) {
        // Events without a file name cannot be joined to the base path, so they are dropped.
        if (file!= null) {
            File fullFile = new File(mBasePath, file);

            if ((event & (FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE)) != 0) {
                doSaveback(fullFile);
            }
        }
    }

    private void doSaveback(File file) {
        String filePath = file.getAbsolutePath();
        // Tracking is keyed by absolute path. A file with no stored update date, or another
        // tracked file of the same directory, is ignored.
        Date lastUpdate = Database.getInstance().getOpenedFileLastUpdate(filePath);
        if (lastUpdate == null || !filePath.equals(Database.getInstance().getOpenedFilePaths().get(mObjectId))) {
            LOG.debug("file not tracked; not saving back");
        } else {
            Date fileLastModified = new Date(file.lastModified());
            // The check is strict, so an event whose modification time equals the stored date is
            // skipped: stored 10:00 and modified 10:05 saves back and stores 10:05, and a later
            // event still showing 10:05 does nothing.
            if (fileLastModified.after(lastUpdate)) {
                Intent saveBackIntent = new Intent(mServiceContext, ActionSendService.class);
                saveBackIntent.putExtra("file_path", filePath);
                saveBackIntent.putExtra("object_id", mObjectId);
                LOG.info("Object " + mObjectId + " updated; saving back to Cloud Drive");
                mServiceContext.startService(saveBackIntent);
                // Storing the modification time is what lets later events for the same unchanged
                // write fall into the branch that skips the save-back.
                Database.getInstance().updateOpenedFileUpdated(filePath, fileLastModified);
                incrementSavebackMetricCount();

            } else {
                LOG.debug("Object " + mObjectId + " not updated since last download/update");
            }
        }
    }
    private void incrementSavebackMetricCount() {
        String savebackMetricName =  DetMetrics.FO_SAVE_BACK_ATTEMPT;
        DetMetrics.incrementMetricCount(savebackMetricName);
    }
}
