// Stand-in for the device download manager (system service "amazon_download"): keeps its records in
// memory and downloads over HTTP(S), asking the app's callback service for the real request.
package com.amazon.android.app;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Queues requests and runs them one at a time on a worker thread. Before a transfer it binds the
 * requesting app's callback service (action ACTION_AMZ_CALLBACK in the app's package) for the real
 * URL; without that service, or without a new URL from it, it downloads the request's own URI.
 * Observers and the callback service are called on the worker thread. A removed download that had
 * not ended is reported as failed with REASON_CANCELED to the observers.
 * <p>
 * The device's network here is this machine: a URL of any other host fails as a host without an
 * address does on a device (REASON_HTTP_DATA_ERROR), without a name lookup; a device retries such
 * a download a few times before it fails, this stand-in fails it at once.
 */
public class AmazonDownloadManager implements IAmazonDownloadManager {
    private static final String ACTION_AMZ_CALLBACK = "com.amazon.android.app.action.AMZ_CALLBACK";

    private static final int STATUS_PENDING = 1;
    private static final int STATUS_RUNNING = 2;
    private static final int STATUS_PAUSED = 4;
    private static final int STATUS_SUCCESSFUL = 8;
    private static final int STATUS_FAILED = 16;

    private static final long REASON_WAITING_FOR_NETWORK = 2;
    private static final long REASON_CANCELED = 490;
    private static final long REASON_UNKNOWN = 1000;
    private static final long REASON_FILE_ERROR = 1001;
    private static final long REASON_UNHANDLED_HTTP_CODE = 1002;
    private static final long REASON_HTTP_DATA_ERROR = 1004;
    private static final long REASON_TOO_MANY_REDIRECTS = 1005;

    private static final String TAG = "AmazonDownloadManager";
    private static final int MAX_REDIRECTS = 5;
    private static final long BIND_TIMEOUT_MILLISECONDS = 10000;
    private static final int CONNECT_TIMEOUT_MILLISECONDS = 30000;
    private static final int READ_TIMEOUT_MILLISECONDS = 60000;
    private static final long PROGRESS_INTERVAL_MILLISECONDS = 200;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private final Map<Long, Record> records = new LinkedHashMap<>();
    private final List<ObserverEntry> observers = new CopyOnWriteArrayList<>();
    private long nextId = 1;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AmazonDownloadManager-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** @param context the app context; its package is the requesting package of every download */
    public AmazonDownloadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public IQuery createQuery() {
        return new Query();
    }

    @Override
    public ARequest createRequest(Uri uri) {
        return new ARequest(uri);
    }

    @Override
    public void enqueue(ARequest request, EnqueueListener listener) {
        if (request == null || request.getUri() == null || request.getDestinationFile() == null) {
            Log.w(TAG, "enqueue: refused a request without URI or destination");
            if (listener != null) {
                listener.onEnqueueDone(request, -1);
            }
            return;
        }
        final Record record;
        synchronized (lock) {
            record = new Record(nextId++, request, context.getPackageName());
            records.put(record.id, record);
        }
        if (listener != null) {
            listener.onEnqueueDone(request, record.id);
        }
        notifyState(record);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                transfer(record);
            }
        });
    }

    @Override
    public int removeByAppId(String[] appDownloadIds) {
        List<Long> ids = new ArrayList<>();
        synchronized (lock) {
            for (Record record : records.values()) {
                for (String appDownloadId : appDownloadIds) {
                    if (appDownloadId != null && appDownloadId.equals(record.appDownloadId)) {
                        ids.add(record.id);
                        break;
                    }
                }
            }
        }
        long[] downloadIds = new long[ids.size()];
        for (int i = 0; i < downloadIds.length; i++) {
            downloadIds[i] = ids.get(i);
        }
        return remove(downloadIds);
    }

    /**
     * Downloads that had not ended are reported at once; a running transfer stops at its next
     * read, and the worker then deletes what it wrote after this.
     */
    @Override
    public int remove(long[] downloadIds) {
        int removed = 0;
        List<Record> ended = new ArrayList<>();
        synchronized (lock) {
            for (long downloadId : downloadIds) {
                Record record = records.remove(downloadId);
                if (record == null) {
                    continue;
                }
                removed++;
                if (record.status == STATUS_SUCCESSFUL || record.status == STATUS_FAILED) {
                    continue;
                }
                record.cancelled = true;
                record.status = STATUS_FAILED;
                record.reason = REASON_CANCELED;
                if (record.worker != null) {
                    // ends a wait for the callback service; a blocked socket read ends with data
                    // or the read timeout
                    record.worker.interrupt();
                }
                ended.add(record);
            }
        }
        for (Record record : ended) {
            File file = new File(record.destinationFile);
            if (record.fileWritten && file.exists() && !file.delete()) {
                Log.w(TAG, "failed to delete partial file " + file);
            }
            notifyState(record);
        }
        return removed;
    }

    @Override
    public void requestProgressUpdates(IDownloadObserver observer, boolean filterBySelf) {
        observers.add(new ObserverEntry(observer, filterBySelf));
    }

    /*
     * Transfer, on the worker thread
     */

    /** Holds the download paused while the device has no network, as a device does; false once removed. */
    private boolean waitForNetwork(Record record) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean reported = false;
        while (true) {
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            synchronized (lock) {
                if (record.cancelled) {
                    return false;
                }
                if (network != null && network.isConnected()) {
                    return true;
                }
                record.status = STATUS_PAUSED;
                record.reason = REASON_WAITING_FOR_NETWORK;
            }
            if (!reported) {
                notifyState(record);
                reported = true;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    private void transfer(Record record) {
        if (!waitForNetwork(record)) {
            return;
        }
        synchronized (lock) {
            if (record.cancelled) {
                return;
            }
            record.worker = Thread.currentThread();
            record.status = STATUS_RUNNING;
        }
        notifyState(record);

        CallbackConnection callback = null;
        int status = STATUS_SUCCESSFUL;
        long reason = 0;
        File file = new File(record.destinationFile);
        try {
            callback = bindCallbackService(record);
            String url = record.request.getUri().toString();
            List<Pair<String, String>> headers = null;
            if (callback.service != null) {
                IOnDemandRequestUpdate update = callback.service.getUpdatedRequest(record.id, record.appDownloadId);
                if (update != null) {
                    String newUrl = update.getNewUrl();
                    if (newUrl != null) {
                        url = newUrl;
                    }
                    headers = update.getAdditionalHeaders();
                }
            }
            download(record, callback.service, url, headers, file);
        } catch (TransferException e) {
            Log.w(TAG, "download " + record.id + " failed: " + e.getMessage(), e.getCause());
            status = STATUS_FAILED;
            reason = e.reason;
        } catch (RuntimeException e) {
            Log.w(TAG, "download " + record.id + " failed", e);
            status = STATUS_FAILED;
            reason = REASON_UNKNOWN;
        }

        boolean cancelled;
        synchronized (lock) {
            // remove already reported a cancelled download
            cancelled = record.cancelled;
            if (!cancelled) {
                record.status = status;
                record.reason = reason;
            }
            record.worker = null;
            // an interrupt from remove must not reach the app's callbacks or the next transfer
            Thread.interrupted();
        }
        if ((cancelled || status != STATUS_SUCCESSFUL) && record.fileWritten && file.exists() && !file.delete()) {
            Log.w(TAG, "failed to delete partial file " + file);
        }

        if (!cancelled) {
            notifyState(record);
        }
        if (!cancelled && callback != null && callback.service != null) {
            try {
                callback.service.onDownloadComplete(record.id, record.appDownloadId, new Status(status, reason),
                        record.destinationFile, record.getDownloadedSize());
            } catch (RuntimeException e) {
                Log.w(TAG, "onDownloadComplete of " + record.id + " threw", e);
            }
        }
        if (callback != null) {
            unbind(callback);
        }
    }

    private void download(Record record, IAmzCallbackService service, String url,
                          List<Pair<String, String>> headers, File file) throws TransferException {
        HttpURLConnection connection = open(record, url, headers);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new TransferException(REASON_UNHANDLED_HTTP_CODE, "HTTP " + code + " from " + url, null);
            }
            notifyHeaders(record, service, connection);

            long total = Math.max(connection.getContentLengthLong(), 0);
            record.setSizes(0, total);

            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new TransferException(REASON_FILE_ERROR, "cannot create " + dir, null);
            }
            OutputStream out;
            try {
                out = new FileOutputStream(file);
                record.fileWritten = true;
            } catch (IOException e) {
                throw new TransferException(REASON_FILE_ERROR, "cannot write " + file, e);
            }
            long current = 0;
            try {
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[16 * 1024];
                long lastReport = 0;
                while (true) {
                    checkCancelled(record);
                    int read;
                    try {
                        read = in.read(buffer);
                    } catch (IOException e) {
                        checkCancelled(record);
                        throw new TransferException(REASON_HTTP_DATA_ERROR, "read failed", e);
                    }
                    if (read < 0) {
                        break;
                    }
                    try {
                        out.write(buffer, 0, read);
                    } catch (IOException e) {
                        throw new TransferException(REASON_FILE_ERROR, "write failed", e);
                    }
                    current += read;
                    record.setSizes(current, total);
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MILLISECONDS) {
                        lastReport = now;
                        notifyProgress(record, current, total);
                    }
                }
            } catch (IOException e) {
                checkCancelled(record);
                throw new TransferException(REASON_HTTP_DATA_ERROR, "no response body", e);
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "close failed: " + file, e);
                }
            }
            if (total > 0 && current != total) {
                throw new TransferException(REASON_HTTP_DATA_ERROR, "got " + current + " of " + total + " bytes", null);
            }
            record.setSizes(current, current);
            notifyProgress(record, current, current);
        } catch (IOException e) {
            checkCancelled(record);
            throw new TransferException(REASON_HTTP_DATA_ERROR, "request failed: " + url, e);
        } finally {
            connection.disconnect();
        }
    }

    /** Connects, following up to MAX_REDIRECTS redirects, also between http and https. */
    private HttpURLConnection open(Record record, String url, List<Pair<String, String>> headers)
            throws TransferException {
        URL current;
        try {
            current = new URL(url);
        } catch (IOException e) {
            throw new TransferException(REASON_UNKNOWN, "bad URL: " + url, e);
        }
        for (int redirects = 0; ; redirects++) {
            String protocol = current.getProtocol();
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                throw new TransferException(REASON_UNKNOWN, "not an HTTP URL: " + current, null);
            }
            if (!isThisMachine(current.getHost())) {
                throw new TransferException(REASON_HTTP_DATA_ERROR, "unknown host: " + current.getHost(), null);
            }
            HttpURLConnection connection;
            try {
                URLConnection opened = current.openConnection();
                connection = (HttpURLConnection) opened;
            } catch (IOException e) {
                throw new TransferException(REASON_HTTP_DATA_ERROR, "cannot open " + current, e);
            }
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLISECONDS);
            connection.setReadTimeout(READ_TIMEOUT_MILLISECONDS);
            if (headers != null) {
                for (Pair<String, String> header : headers) {
                    connection.addRequestProperty(header.first, header.second);
                }
            }
            checkCancelled(record);
            int code;
            try {
                code = connection.getResponseCode();
            } catch (IOException e) {
                connection.disconnect();
                checkCancelled(record);
                throw new TransferException(REASON_HTTP_DATA_ERROR, "request failed: " + current, e);
            }
            String location = connection.getHeaderField("Location");
            if ((code != 301 && code != 302 && code != 303 && code != 307 && code != 308) || location == null) {
                return connection;
            }
            connection.disconnect();
            if (redirects >= MAX_REDIRECTS) {
                throw new TransferException(REASON_TOO_MANY_REDIRECTS, "too many redirects from " + url, null);
            }
            try {
                current = new URL(current, location);
            } catch (IOException e) {
                throw new TransferException(REASON_UNHANDLED_HTTP_CODE, "bad redirect: " + location, e);
            }
        }
    }

    /** Whether the host names this machine without a lookup: localhost or a loopback address. */
    private static boolean isThisMachine(String host) {
        return "localhost".equals(host) || "[::1]".equals(host) || host.matches("127(\\.\\d{1,3}){3}");
    }

    private void notifyHeaders(Record record, IAmzCallbackService service, HttpURLConnection connection) {
        List<String> names = record.request.getResponseHeadersToNotify();
        if (service == null || names.isEmpty()) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        for (String name : names) {
            String value = connection.getHeaderField(name);
            if (value != null) {
                headers.put(name, value);
            }
        }
        if (!headers.isEmpty()) {
            try {
                service.onHeadersAvailable(record.id, record.appDownloadId, headers);
            } catch (RuntimeException e) {
                Log.w(TAG, "onHeadersAvailable of " + record.id + " threw", e);
            }
        }
    }

    private static void checkCancelled(Record record) throws TransferException {
        if (record.cancelled) {
            throw new TransferException(REASON_CANCELED, "removed", null);
        }
    }

    /*
     * The app's callback service
     */

    /**
     * Binds on the main thread and waits for the connection.
     *
     * @return the connection; its service is null when the app has none
     */
    private CallbackConnection bindCallbackService(Record record) throws TransferException {
        final CallbackConnection callback = new CallbackConnection();
        final Intent intent = new Intent(ACTION_AMZ_CALLBACK).setPackage(record.packageName);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.bound = context.bindService(intent, callback, Context.BIND_AUTO_CREATE);
                } catch (SecurityException e) {
                    Log.w(TAG, "cannot bind the callback service of " + intent.getPackage(), e);
                }
                if (!callback.bound) {
                    callback.connected.countDown();
                }
            }
        });
        try {
            if (!callback.connected.await(BIND_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS)) {
                Log.w(TAG, "no callback service connection from " + record.packageName);
            }
        } catch (InterruptedException e) {
            unbind(callback);
            throw new TransferException(REASON_CANCELED, "interrupted while binding", e);
        }
        return callback;
    }

    private void unbind(final CallbackConnection callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback.bound) {
                    callback.bound = false;
                    context.unbindService(callback);
                }
            }
        });
    }

    private static class CallbackConnection implements ServiceConnection {
        final CountDownLatch connected = new CountDownLatch(1);
        volatile boolean bound;
        volatile IAmzCallbackService service;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof IAmzCallbackService.CallbackBinder) {
                service = ((IAmzCallbackService.CallbackBinder) binder).getService();
            } else {
                Log.w(TAG, "not a callback service binder from " + name);
            }
            connected.countDown();
        }

        @Override
        public void onNullBinding(ComponentName name) {
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    }

    /*
     * Observers
     */

    private static class ObserverEntry {
        final IDownloadObserver observer;
        final boolean filterBySelf;

        ObserverEntry(IDownloadObserver observer, boolean filterBySelf) {
            this.observer = observer;
            this.filterBySelf = filterBySelf;
        }
    }

    private boolean reportsTo(ObserverEntry entry, Record record) {
        return !entry.filterBySelf || context.getPackageName().equals(record.packageName);
    }

    private void notifyState(Record record) {
        Status status;
        synchronized (lock) {
            status = new Status(record.status, record.reason);
        }
        long now = System.currentTimeMillis();
        for (ObserverEntry entry : observers) {
            if (reportsTo(entry, record)) {
                try {
                    entry.observer.onStateUpdate(record.id, record.appDownloadId, status, now);
                } catch (RuntimeException e) {
                    Log.w(TAG, "onStateUpdate of " + record.id + " threw", e);
                }
            }
        }
    }

    private void notifyProgress(Record record, long current, long total) {
        long now = System.currentTimeMillis();
        for (ObserverEntry entry : observers) {
            if (reportsTo(entry, record)) {
                try {
                    entry.observer.onProgressUpdate(record.id, record.appDownloadId, current, total, now);
                } catch (RuntimeException e) {
                    Log.w(TAG, "onProgressUpdate of " + record.id + " threw", e);
                }
            }
        }
    }

    /*
     * Records and queries
     */

    /** A download record; the mutable fields are guarded by the manager's lock. */
    private class Record {
        final long id;
        final ARequest request;
        final String appDownloadId;
        final String title;
        final String destinationFile;
        final String packageName;
        int status = STATUS_PENDING;
        long reason;
        long downloadedSize;
        long totalSize;
        volatile boolean cancelled;
        /** Set by the worker once it opened the destination file. */
        volatile boolean fileWritten;
        Thread worker;

        Record(long id, ARequest request, String packageName) {
            this.id = id;
            this.request = request;
            this.appDownloadId = request.getAppDownloadId();
            this.title = request.getTitle();
            this.destinationFile = request.getDestinationFile();
            this.packageName = packageName;
        }

        void setSizes(long downloaded, long total) {
            synchronized (lock) {
                downloadedSize = downloaded;
                totalSize = total;
            }
        }

        long getDownloadedSize() {
            synchronized (lock) {
                return downloadedSize;
            }
        }
    }

    private static class Status implements IDownloadStatus {
        private final int translatedStatus;
        private final long reason;

        Status(int translatedStatus, long reason) {
            this.translatedStatus = translatedStatus;
            this.reason = reason;
        }

        @Override
        public int getTranslatedStatus() {
            return translatedStatus;
        }

        @Override
        public long getReason() {
            return reason;
        }
    }

    private class Query implements IQuery {
        private boolean filterBySelf;

        @Override
        public void setFilterBySelf() {
            filterBySelf = true;
        }

        @Override
        public ResultSet runQuery() {
            List<Row> rows = new ArrayList<>();
            synchronized (lock) {
                for (Record record : records.values()) {
                    if (!filterBySelf || context.getPackageName().equals(record.packageName)) {
                        rows.add(new Row(record));
                    }
                }
            }
            return new Rows(rows);
        }
    }

    /** A copy of a record as it was when the query ran. */
    private static class Row {
        final long downloadId;
        final String appDownloadId;
        final String title;
        final int status;
        final long reason;
        final long downloadedSize;
        final long totalSize;
        final String destinationFile;

        Row(Record record) {
            downloadId = record.id;
            appDownloadId = record.appDownloadId;
            title = record.title;
            status = record.status;
            reason = record.reason;
            downloadedSize = record.downloadedSize;
            totalSize = record.totalSize;
            destinationFile = record.destinationFile;
        }
    }

    private static class Rows implements ResultSet {
        private final List<Row> rows;
        private int position = -1;

        Rows(List<Row> rows) {
            this.rows = rows;
        }

        @Override
        public boolean moveToFirst() {
            position = 0;
            return !rows.isEmpty();
        }

        @Override
        public boolean moveToNext() {
            if (position < rows.size()) {
                position++;
            }
            return position < rows.size();
        }

        private Row row() {
            if (position < 0 || position >= rows.size()) {
                throw new IllegalStateException("no record at position " + position);
            }
            return rows.get(position);
        }

        @Override
        public long getDownloadId() {
            return row().downloadId;
        }

        @Override
        public String getAppDownloadId() {
            return row().appDownloadId;
        }

        @Override
        public String getTitle() {
            return row().title;
        }

        @Override
        public int getTranslatedStatus() {
            return row().status;
        }

        @Override
        public long getReason() {
            return row().reason;
        }

        @Override
        public long getDownloadedSize() {
            return row().downloadedSize;
        }

        @Override
        public long getTotalSize() {
            return row().totalSize;
        }

        @Override
        public String getDestinationFile() {
            return row().destinationFile;
        }

        @Override
        public void close() {
        }
    }

    private static class TransferException extends Exception {
        final long reason;

        TransferException(long reason, String message, Throwable cause) {
            super(message, cause);
            this.reason = reason;
        }
    }
}
