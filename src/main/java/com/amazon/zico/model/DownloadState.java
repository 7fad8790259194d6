package com.amazon.zico.model;

/**
 * An internal state of the download job.
 */
public enum DownloadState {

    /**
     * Neither in {@link #PENDING} nor in {@link #RUNNING} state. It could be
     * queued (waiting for connectivity) though.
     * <p>
     * The initial state.
     * </p>
     */
    IDLE,

    /**
     * The state when the flow switches {@link DownloadState#IDLE idle state}
     * to {@link DownloadState#PENDING pending state} or if the flow is being restarted.
     */
    STARTING,

    /**
     * Download scheduled in {@link android.app.DownloadManager} and now waiting for completion.
     */
    PENDING,

    /**
     * Download active in {@link android.app.DownloadManager}.
     */
    RUNNING,

    /**
     * Download is currently paused awaiting network to become available.
     */
    PAUSED,

}
