/*
 * Base Android service that builds its own Dagger object graph on creation and injects itself from
 * it. onCreate puts a ServiceModule for this service ahead of the application's service modules
 * and extends the application graph with them. It then injects this instance. inject and
 * getObjectGraph both use that graph, so they work only between onCreate and onDestroy.
 */
package com.amazon.zico.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.zico.app.AbstractApplication;
import com.amazon.zico.module.ServiceModule;
import com.amazon.zico.util.Dummy;
import com.amazon.zico.util.LogUtil;
import com.google.common.collect.ImmutableList;

import dagger.ObjectGraph;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Base class for Android Service
 */
public abstract class AbstractService extends Service {

    private static final Logger LOG = LogUtil.getLogger(AbstractService.class);

    @Inject
    Dummy dummy;

    private ObjectGraph serviceGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.trace("onCreate ({})", this.getClass().getSimpleName());
        AbstractApplication application = (AbstractApplication) getApplication();
        ImmutableList<Object> modules =
                ImmutableList.builder()
                        .add(new ServiceModule(this))
                        .addAll(application.getServiceModules())
                        .build();
        serviceGraph = application.extendObjectGraph(modules);
        // Must come after serviceGraph is assigned, because inject dereferences it; this call
        // fills the dummy field.
        inject(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        LOG.trace("onStartCommand ({}): intent={}, flags={}", new Object[] {this.getClass().getSimpleName(), intent, flags});
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        LOG.trace("onBind ({}): intent={}", this.getClass().getSimpleName(), intent);
        // Returning null means clients cannot bind to the service unless a subclass overrides
        // onBind.
        return null;
    }

    @Override
    public void onDestroy() {
        LOG.trace("onDestroy ({})", this.getClass().getSimpleName());
        // After this, calls to inject fail with a NullPointerException.
        serviceGraph = null;
        super.onDestroy();
    }

    /**
     * @return the extended object graph by this service
     */
    public final ObjectGraph getObjectGraph() {
        return serviceGraph;
    }

    /**
     * Inject members into the target
     *
     * @param object the injection target
     */
    public final void inject(final Object object) {
        serviceGraph.inject(object);
    }

}
