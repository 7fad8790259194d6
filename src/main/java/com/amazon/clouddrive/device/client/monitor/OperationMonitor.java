/*
 * Contract between a transfer and its caller: the transfer writes byte counts and progress, the
 * caller reads them and may call cancel, and registered CancelListeners hear of the cancel.
 */
package com.amazon.clouddrive.device.client.monitor;

/**
 * Follows the progress of one transfer and lets the caller cancel it.
 */
public interface OperationMonitor {

    /**
     * Told when the operation of its monitor is cancelled.
     */
    interface CancelListener {
        void onCancel();
    }

    long getBytesTransferred();

    void setBytesTransferred(long bytesTransferred);

    long getFileSize();

    void setFileSize(long fileSize);

    int getMaxProgress();

    void setMaxProgress(int maxProgress);

    int getProgress();

    void setProgress(int progress);

    /**
     * Declared to throw Exception, so every caller must handle whatever an implementation raises.
     */
    void cancel() throws Exception;

    boolean isCancelled();

    void addCancelListener(CancelListener cancelListener);

    void removeCancelListener(CancelListener cancelListener);
}
