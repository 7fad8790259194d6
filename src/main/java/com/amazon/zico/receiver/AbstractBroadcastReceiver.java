package com.amazon.zico.receiver;

import android.content.BroadcastReceiver;

import com.amazon.zico.app.AbstractApplication;
import com.amazon.zico.util.Dummy;

import dagger.ObjectGraph;

import javax.inject.Inject;

/**
 * Base for receivers that fetch their dependencies from the application's ObjectGraph on first
 * use, not at construction.
 */
public abstract class AbstractBroadcastReceiver extends BroadcastReceiver {

    private boolean injected = false;

    private ObjectGraph objectGraph;

    @Inject
    Dummy dummy;

    /**
     * Obtains the Application's ObjectGraph and injects dependencies for this AbstractBroadcastReceiver instance,
     * once per instance.
     */
    public synchronized void ensureInstanceIsInjected() {
        // Subclasses must call this before using any injected field.
        if (!injected) {
            // Obtain the application's ObjectGraph
            objectGraph = AbstractApplication.getInstance().getObjectGraph();

            // Inject this AbstractBroadcastReceiver instance
            inject(this);

            injected = true;
        }
    }

    public final ObjectGraph getObjectGraph() {
        return objectGraph;
    }

    /**
     * ensureInstanceIsInjected must have run first, because objectGraph is null until then.
     */
    public final void inject(final Object object) {
        objectGraph.inject(object);
    }
}
