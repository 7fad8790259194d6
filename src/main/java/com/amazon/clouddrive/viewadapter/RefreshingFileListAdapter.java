package com.amazon.clouddrive.viewadapter;

import android.widget.BaseAdapter;

/**
 * A base adapter that performs a data refresh and provides callbacks
 * about the refresh progress.
 *
 */
public abstract class RefreshingFileListAdapter extends BaseAdapter {

    /*********************************************************
     * Provides a callback interface for refresh progress.
     */
    public interface OnRefreshProgress {

        /**
         * Refresh start and completion are reported separately from minor refreshes, which have
         * their own start and stop pair.
         */
        public void onRefreshStart();

        /**
         * This may not arrive, and onException may come instead or as well. onComplete is the
         * single callback that follows either one.
         */
        public void onRefreshComplete();

        //listener should not expect either a refreshComplete or an Exception. It may receive both.
        public void onException(Throwable e);

        /**
         * A minor refresh signals its start here and its end in onMinorRefreshStop.
         */
        public void onMinorRefreshStart();

        public void onMinorRefreshStop();

        /*
         * Called after both onRefreshComplete and onException, many clients should use this instead of onrefreshComplete
         */
        public void onComplete();
    }

    /**
     * Register a callback to be invoked when data refresh completes.
     *
     * @param listener
     *            The callback that will run.
     */
    public abstract void setOnRefreshProgress(final OnRefreshProgress listener);

    /**
     * Notify adapter that an object is updating.
     *
     * @param objectId
     *            The object being updated.
     */
    public abstract void notifyObjectUpdating(final String objectId);

    /**
     * Starts data refresh.
     */
    public abstract void startRefresh();

    /**
     * Stops data refresh.
     */
    public abstract void stopRefresh();
}
