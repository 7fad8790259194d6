/*
 * Each setter stores its value as is, with no range check, so progress may exceed maxProgress.
 * cancel is one-way: the flag is set once, and then each listener registered at that moment runs
 * in order.
 */
package com.amazon.clouddrive.device.client.monitor;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Monitor that keeps the reported values and the cancelled state. Transfers report from their own
 * thread, so the values are volatile.
 */
public class SimpleMonitor implements OperationMonitor {

    private volatile long bytesTransferred;
    private volatile long fileSize;
    private volatile int maxProgress;
    private volatile int progress;
    private volatile boolean cancelled;
    /**
     * Copy-on-write, so cancel iterates a snapshot: a listener added during the loop is missed,
     * and one removed during it is still called.
     */
    private final CopyOnWriteArrayList<CancelListener> cancelListeners =
            new CopyOnWriteArrayList<CancelListener>();

    public SimpleMonitor() {
    }

    @Override
    public long getBytesTransferred() {
        return bytesTransferred;
    }

    @Override
    public void setBytesTransferred(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Marks the operation cancelled and tells the listeners, once; later calls do nothing.
     */
    @Override
    public void cancel() throws Exception {
        // The check and the set share the lock, so two racing calls cannot both run the listeners;
        // the listeners run after the lock is released.
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
        }
        // An exception from a listener ends the loop and skips the listeners after it, yet the
        // flag stays set, so a second cancel will not retry them.
        for (CancelListener listener : cancelListeners) {
            listener.onCancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void addCancelListener(CancelListener cancelListener) {
        cancelListeners.add(cancelListener);
    }

    @Override
    public void removeCancelListener(CancelListener cancelListener) {
        cancelListeners.remove(cancelListener);
    }
}
