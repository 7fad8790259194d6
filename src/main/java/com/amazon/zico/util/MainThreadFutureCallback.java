/*
 * Adapts a Guava FutureCallback so that subclass handlers run on the main thread. The final
 * onSuccess and onFailure only post a Runnable through ThreadUtil, which then calls onSuccessImpl
 * or onFailureImpl with the captured result or error.
 */
package com.amazon.zico.util;

import com.google.common.util.concurrent.FutureCallback;

/**
 * This class assures the event handlers are executed on the main thread.
 */
public abstract class MainThreadFutureCallback<T> implements FutureCallback<T> {
    
    /**
     * Final, so subclasses cannot skip the hop to the main thread.
     */
    @Override
    public final void onSuccess(final T result) {
        ThreadUtil.postOnMainThread(new Runnable() {

            @Override
            public void run() {
                onSuccessImpl(result);
            }
        });
    }

    @Override
    public final void onFailure(final Throwable t) {
        ThreadUtil.postOnMainThread(new Runnable() {

            @Override
            public void run() {
                onFailureImpl(t);
            }
        });
    }
    
    protected abstract void onFailureImpl(Throwable t);
    
    protected abstract void onSuccessImpl(T result);
}
