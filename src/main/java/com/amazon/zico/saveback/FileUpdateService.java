package com.amazon.zico.saveback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amazon.clouddrive.localstorage.Database;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the Service responsible for actively watching local files associated with Cloud Drive objects and
 * updating them, if necessary, when the local file is updated. This servce will keep track of files when they are
 * opened and will send intents to the ActionSendService to perform saveback once an update is detected.
 */
public class FileUpdateService extends Service {

    /**
     * Keyed by file path. It is written from onStartCommand and from the background thread, which
     * is why it is a concurrent map.
     */
    Thread mBackgroundThread;
    ConcurrentHashMap<String, OpenFileObserver> mObservers =
        new ConcurrentHashMap<String, OpenFileObserver>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The thread re-binds the paths stored in the Database, then keeps running until it is
        // interrupted.
        mBackgroundThread = new BackgroundThread();
        mBackgroundThread.start();
    }

    @Override
    public void onDestroy() {
        mBackgroundThread.interrupt();
        for (OpenFileObserver observer : mObservers.values()) {
            observer.stopWatching();
        }
        Log.i("FileUpdateService", "Stopping FileUpdateService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no file to watch.
        if (intent == null) {
            return START_NOT_STICKY;
        } else {
            String objectId = intent.getStringExtra("object_id");
            String filename = intent.getStringExtra("filename");
            // A filename is required, but objectId may be null.
            if (filename != null) {
                bindObserver(objectId, filename);
            }
            return START_STICKY;
        }
    }

    /**
     * This only removes the stored path. Observers that are already running are not stopped here.
     */
    public static void stopWatching(String objectId) {
        Database.getInstance().removeOpenedFilePath(objectId);
    }

    public static void startWatching(String objectId, String path, Context context) {
        Intent intent = new Intent(context, FileUpdateService.class);
        intent.putExtra("object_id", objectId);
        intent.putExtra("filename", path);
        context.startService(intent);
    }

    /**
     * This watches the file's parent directory, so events for every file in that directory reach
     * the observer. The observer then ignores files other than the one tracked for its object id.
     */
    private void bindObserver( String objectId, String filename) {
        File fullFile = new File(filename);
        String parent = fullFile.getParent();
        OpenFileObserver observer = new OpenFileObserver(objectId, parent, this);
        observer.startWatching();
        mObservers.put(filename,observer);
    }

    private void bindObservers() {
        Map<String, String> paths = Database.getInstance().getOpenedFilePaths();

        // For each file, watch it so that if it is modified it can be re-uploaded
        for (Map.Entry<String, String> entry: paths.entrySet()) {
            bindObserver(entry.getKey(), entry.getValue());
        }
    }

    private class BackgroundThread extends Thread {

        /**
         * 10 * 60 * 1000 = 600,000 ms, which is ten minutes.
         */
        private static final int FILE_CHECK_INTERVAL = 10*60*1000;

        @Override
        public void run() {
            bindObservers();
            try {
                while(true) {
                    // The interrupt sent from onDestroy is seen here or thrown from sleep. Either
                    // way the loop ends.
                    if (Thread.interrupted()) {
                        break;
                    }
                    Thread.sleep(FILE_CHECK_INTERVAL);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching the exception clears.
                Thread.currentThread().interrupt();
            }
            stopSelf();
        }
    }

}
