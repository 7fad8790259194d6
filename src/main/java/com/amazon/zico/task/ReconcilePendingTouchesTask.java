package com.amazon.zico.task;

import android.content.ContentResolver;

import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.task.ExceptionTask;
import com.amazon.zico.provider.DocumentsProvider;

import java.lang.ref.WeakReference;

/**
 * A task to reconcile pending touches in the local database and then notify
 * observers of the documents content URI.
 */
public class ReconcilePendingTouchesTask extends ExceptionTask<Void, Void> {
    /**
     * Held weakly so a queued task does not keep the resolver alive. If it has been collected, the
     * change notification is skipped.
     */
    private final WeakReference<ContentResolver> resolverRef;

    public ReconcilePendingTouchesTask(ContentResolver resolver) {
        resolverRef = new WeakReference<>(resolver);
    }

    @Override
    protected void doOrDoNot(Void... params) {
        Database.getInstance().reconcilePendingTouches();
    }

    @Override
    protected void onSuccess() {
        ContentResolver resolver = resolverRef.get();
        if (resolver != null) {
            resolver.notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
        }
    }
}
