/*
 * The AsyncTask hooks run on the main thread, so GlobalTasks is changed only there; a subclass
 * that overrides a hook without calling super leaves the task listed or never lists it.
 */
package com.amazon.clouddrive.task;

import android.os.AsyncTask;

/**
 * AsyncTask that is listed in GlobalTasks from the moment it starts until it finishes or is
 * cancelled.
 */
public abstract class CloudDriveTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Name under which GlobalTasks.findTaskById finds this task; null (never found) unless a
     * subclass names it.
     */
    public String getId() {
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        GlobalTasks.getInstance().addTask(this);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        GlobalTasks.getInstance().removeTask(this);
    }

    /**
     * After a cancel, onCancelled runs in place of onPostExecute, so exactly one of the two
     * removes the task.
     */
    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        GlobalTasks.getInstance().removeTask(this);
    }
}
