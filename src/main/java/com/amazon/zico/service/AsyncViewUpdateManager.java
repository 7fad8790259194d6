package com.amazon.zico.service;

import android.os.AsyncTask;
import android.view.View;

import com.amazon.clouddrive.cms.AbstractCmsCallback;
import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.ThreadUtil;

import java.util.Iterator;
import java.util.LinkedList;

import org.slf4j.Logger;

/**
 * Maintain a background thread to update views.
 */
public final class AsyncViewUpdateManager {

    private static final Logger LOG = LogUtil.getLogger(AsyncViewUpdateManager.class);
    /**
     * Both push and removeFirst work at the head, which makes this LIFO. All access holds this
     * list's monitor.
     */
    private final LinkedList<UpdateItem> updateLifoQueue = new LinkedList<UpdateItem>();
    private CMSServer cmsServer;
    /**
     * This is true while one background task drains the queue. It is volatile because the finally
     * block clears it outside the lock.
     */
    private volatile boolean processing = false;
    private final Object cmsServerWaitMonitor = new Object();

    /**
     * Schedule an async task to update a view
     * @param item the item contains a view and callback of update
     */
    public void scheduleAsyncUpdate(final UpdateItem item) {
        synchronized (updateLifoQueue) {
            updateLifoQueue.push(item);
            if (!processing && !updateLifoQueue.isEmpty()) {
                // Setting the flag under the lock means only one task runs at a time. Items
                // scheduled meanwhile are picked up by the running loop.
                processing = true;
                // The shared pool is used instead of the default serial executor, so this task
                // does not queue behind other AsyncTasks.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(final Void... params) {
                        processQueue();
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Process the queue of update items. This method runs in a background thread to prepare
     * the update and then run a callback in main thread to apply the update on the actual view.
     */
    private void processQueue() {
        // The connection is checked once per drain, not once per item.
        checkCmsServerAvailability();
        try {
            while (true) {
                UpdateItem item = null;
                synchronized (updateLifoQueue) {
                    if (!updateLifoQueue.isEmpty()) {
                        // Take the newest item; older pending updates for the same view are dropped
                        item = updateLifoQueue.removeFirst();
                        final Iterator<UpdateItem> it = updateLifoQueue.iterator();
                        while (it.hasNext()) {
                            final UpdateItem prevItem = it.next();
                            // Items match only when they hold the same View reference.
                            if (prevItem.view == item.view) {
                                it.remove();
                            }
                        }
                    }
                    // Cleared while holding the lock so a concurrently scheduled item starts a new task
                    if (item == null) {
                        processing = false;
                        return;
                    }
                }
                try {
                    // If connecting failed, cmsServer may be null, and it is passed on unchanged.
                    item.callback.prepareDataInBackgroundThread(cmsServer);
                    final UpdateItem item1 = item;
                    ThreadUtil.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            item1.callback.updateViewInMainThread();
                        }
                    });
                }
                catch (final Exception e) {
                    // A failing item is logged and skipped, and the loop moves on to the next one.
                    LOG.error(e.getMessage(), e);
                }
            }
        }
        finally {
            // This also clears the flag if the loop ends by an uncaught throwable, so a later
            // schedule can start a new task.
            processing = false;
        }
    }

    /**
     * Checks the current cmsServer handle and connects a new one if it is missing or broken.
     * Errors are logged.
     */
    private void checkCmsServerAvailability() {
        final LegacyZicoApplication ctx = LegacyZicoApplication.getInstance();
        try {
            synchronized (cmsServerWaitMonitor) {
                if (cmsServer != null) {
                    try {
                        // Opening and closing a query probes the handle. A CommunicationException
                        // drops it so a new connection is made.
                        cmsServer.beginQuery().close();
                    }
                    catch (CommunicationException e) {
                        LOG.error(e.getMessage(), e);
                        cmsServer = null;
                    }
                }
                if (cmsServer == null) {
                    CMSApi.instance(ctx).connect(new AbstractCmsCallback() {
                        public void onConnect(final CMSServer server) {
                            cmsServer = server;
                            synchronized (cmsServerWaitMonitor) {
                                cmsServerWaitMonitor.notify();
                            }
                        }

                        @Override
                        public void onConnectException(final Throwable exception) {
                            super.onConnectException(exception);
                            synchronized (cmsServerWaitMonitor) {
                                cmsServerWaitMonitor.notify();
                            }
                        }
                    });
                    // wait() releases the monitor, which lets onConnect or onConnectException take
                    // it to notify.
                    cmsServerWaitMonitor.wait();
                }
            }
        }
        catch (Exception e) {
            // Errors, including interruption while waiting, are logged, and processing continues
            // with whatever cmsServer holds.
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Update callback
     */
    public interface UpdateCallback {

        /**
         * Prepare the update data in background thread
         * @param cmsServer the cms server
         */
        void prepareDataInBackgroundThread(final CMSServer cmsServer);

        /**
         * Update the view in main thread
         */
        void updateViewInMainThread();

    }

    /**
     * Update item as a view and callback pair.
     */
    public static class UpdateItem {

        public final View view;
        public final UpdateCallback callback;

        public UpdateItem(final View view, final UpdateCallback callback) {
            this.view = view;
            this.callback = callback;
        }

    }

}
