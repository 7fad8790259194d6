/*
 * Tells whether the caller runs on the main thread by comparing loopers. Guard methods built on
 * that check throw IllegalStateException when called on the wrong thread. Helpers hand a Runnable
 * to the main looper, at once or after a delay, or to the shared AsyncTask thread pool.
 */
package com.amazon.zico.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil
{
    private ThreadUtil()
    {
        // Private to prevent instantiation.
    }

    public static boolean onMainThread()
    {
        // A thread that never prepared a Looper has a null myLooper, so it counts as a background
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean onBackgroundThread()
    {
        return !onMainThread();
    }

    public static void checkMainThread()
    {
        if (onBackgroundThread())
        {
            throw new IllegalStateException("Not on main thread");
        }
    }

    public static void checkBackgroundThread()
    {
        if (onMainThread())
        {
            throw new IllegalStateException("Not on background thread");
        }
    }

    public static void postOnMainThread(final Runnable r)
    {
        // Each call binds a new Handler to the main looper, so it can be called from any thread.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void runInAsyncTask(final Runnable r)
    {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel rather than one at a time on AsyncTask's
        // default serial executor.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(final Void... params)
            {
                r.run();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void postOnMainThreadDelayed(final Runnable r, final long delayInMs)
    {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayInMs);
    }
}
