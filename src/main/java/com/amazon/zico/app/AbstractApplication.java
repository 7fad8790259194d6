/*
 * Base Android application that builds the app-wide Dagger object graph as soon as a base context
 * is attached, then injects itself from it so traceUtil is ready for the trace helpers. The graph
 * holds an ApplicationModule followed by whatever modules the subclass returns. extendObjectGraph
 * layers further modules onto it as a new child graph. The static instance and the graph both
 * exist before onCreate runs, and debuggable builds also get a default StrictMode policy.
 */
package com.amazon.zico.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.module.ApplicationModule;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.StrictModeUtil;
import com.amazon.zico.util.TraceUtil;
import com.google.common.collect.ImmutableList;

import dagger.ObjectGraph;

import java.util.Collection;

import javax.inject.Inject;

import org.slf4j.Logger;

public abstract class AbstractApplication extends Application {
    private static final Logger LOG = LogUtil.getLogger(AbstractApplication.class);
    /**
     * Assigned in attachBaseContext, so it stays null until the framework attaches the base
     * context.
     */
    private static AbstractApplication instance;

    @Inject TraceUtil traceUtil;

    private ObjectGraph applicationGraph;

    public static AbstractApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        instance = this;

        // getApplicationModules is called here, before onCreate, so an override must not depend on
        // anything that onCreate or later callbacks set up.
        ImmutableList<Object> modules = ImmutableList.builder().add(new ApplicationModule(this)).addAll(getApplicationModules()).build();
        applicationGraph = ObjectGraph.create(modules.toArray());
        // Injection has to come before beginTraceSection below, which dereferences traceUtil;
        // swapping the two would throw a NullPointerException.
        inject(this);

        beginTraceSection("AbstractApplication.attachBaseContext");

        LogUtil.configureLogging(isDebugBuild());
        LOG.info("attachBaseContext() complete - {}", getClass().getSimpleName());
        endTraceSection();
    }

    @Override
    public void onCreate() {
        // Safe to trace before super.onCreate because traceUtil was injected earlier, in
        // attachBaseContext.
        beginTraceSection("AbstractApplication.onCreate");
        super.onCreate();

        LOG.info("onCreate - {}", getClass().getSimpleName());

        if (isDebugBuild()) {
            StrictModeUtil.setDefaultPolicy();
        }

        endTraceSection();
    }

    protected abstract ImmutableList<Object> getApplicationModules();
    public abstract ImmutableList<Object> getActivityModules(AbstractActivity activity);
    public abstract ImmutableList<Object> getServiceModules();

    public final ObjectGraph getObjectGraph() {
        return applicationGraph;
    }

    public final ObjectGraph extendObjectGraph(Collection moduleGraph) {
        // Returns a new graph combining the application bindings with the given modules;
        // applicationGraph itself is left unchanged.
        return applicationGraph.plus(moduleGraph.toArray());
    }

    public final void inject(Object object) {
        applicationGraph.inject(object);
    }

    public final PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            // A missing package is logged and replaced by an empty PackageInfo whose fields keep
            // their defaults, so the lookup failure does not reach the caller.
            LOG.error("getPackageInfo failed", ex);
            packageInfo = new PackageInfo();
        }
        return packageInfo;
    }

    public boolean isDebugBuild() {
        // True only when the FLAG_DEBUGGABLE bit is set in the application's flags.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isPortraitOnly() {
        return false;
    }

    /**
     * Each beginTraceSection is paired with an endTraceSection, as attachBaseContext and onCreate
     * do.
     */
    protected void beginTraceSection(String sectionName) {
        traceUtil.beginSection(sectionName);
    }

    protected void endTraceSection() {
        traceUtil.endSection();
    }

}
