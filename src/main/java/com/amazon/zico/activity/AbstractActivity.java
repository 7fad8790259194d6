package com.amazon.zico.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.zico.app.AbstractApplication;
import com.amazon.zico.controller.DomainController;
import com.amazon.zico.module.ActivityModule;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.TraceUtil;
import com.google.common.collect.ImmutableList;

import dagger.ObjectGraph;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Base activity that gives each instance its own object graph and forwards lifecycle callbacks to
 * the controllers from getChildControllers. Trace sections need traceUtil, so they start only
 * after injection.
 */
public abstract class AbstractActivity extends Activity {

    private static final Logger LOG = LogUtil.getLogger(AbstractActivity.class);

    @Inject
    TraceUtil traceUtil;

    private ObjectGraph activityGraph;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LOG.info("onCreate ({})", this.getClass().getSimpleName());

        final AbstractApplication application = (AbstractApplication) this.getApplication();

        //Create a new ObjectGraph for this AbstractActivity and inject
        final ImmutableList<Object> modules = ImmutableList.builder()
                .add(new ActivityModule(this))
                .addAll(application.getActivityModules(this))
                .build();
        // The graph must exist before beforeActivityInjected and inject run, because inject reads
        // activityGraph directly and would throw on null.
        this.activityGraph = application.extendObjectGraph(modules);

        //Run any stuff immediately before injection
        beforeActivityInjected();

        //Inject this AbstractActivity into the ObjectGraph
        inject(this);
        LOG.trace("Activity injected ({})", this.getClass().getSimpleName());

        //Call init on any top level controllers
        beginTraceSection(AbstractActivity.class.getSimpleName() + ".onCreate");
        if (application.isPortraitOnly()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        for (final DomainController child : getChildControllers()) {
            child.init();
        }
        endTraceSection();
    }

    @Override
    protected void onResume() {
        //Call resume on any top level controllers
        beginTraceSection(AbstractActivity.class.getSimpleName() + ".onResume");
        super.onResume();
        LOG.info("onResume ({})", this.getClass().getSimpleName());
        for (final DomainController child : getChildControllers()) {
            child.resume();
        }
        endTraceSection();
    }

    @Override
    protected void onPause() {
        //Call pause on any top level controllers
        beginTraceSection(AbstractActivity.class.getSimpleName() + ".onPause");
        LOG.info("onPause ({})", this.getClass().getSimpleName());
        for (final DomainController child : getChildControllers()) {
            child.pause();
        }
        // Controllers pause before super.onPause, the reverse of onResume, where super runs first.
        super.onPause();
        endTraceSection();
    }

    @Override
    protected void onDestroy() {

        beginTraceSection(AbstractActivity.class.getSimpleName() + ".onDestroy");
        LOG.info("onDestroy ({})", this.getClass().getSimpleName());

        //Drop the ObjectGraph for this AbstractActivity
        this.activityGraph = null;

        //Call destroy on any top level controllers
        for (final DomainController child : getChildControllers()) {
            child.destroy();
        }

        super.onDestroy();
        endTraceSection();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        beginTraceSection(AbstractActivity.class.getSimpleName() + ".onSaveInstanceState");
        LOG.info("onSaveInstanceState ({})", this.getClass().getSimpleName());
        super.onSaveInstanceState(outState);
        endTraceSection();
    }

    @Override
    public void startActivity(final Intent intent) {
        beginTraceSection(AbstractActivity.class.getSimpleName() + ".startActivity");
        // Logging happens after super returns, so nothing is logged if starting the activity
        // throws.
        super.startActivity(intent);
        LOG.info("startActivity ({}): intent={}, extras={}", this.getClass().getSimpleName(),
                intent, intent.getExtras());
        endTraceSection();
    }

    /**
     * Callback that gets invoked before the {@link Activity} has had members injected.
     */
    protected void beforeActivityInjected() {
        LOG.trace("beforeActivityInjected ({})", this.getClass().getSimpleName());
    }

    /**
     * Null before onCreate and after onDestroy.
     */
    public ObjectGraph getObjectGraph() {
        return this.activityGraph;
    }

    /**
     * Performs a simple view replacement: the view with the given ID is removed from its parent
     * and the new view is added at the same position.
     *
     * @param existingViewResourceId the ID of the view we are going to replace
     * @param newView                the view we are going to insert in its place
     */
    public void replaceView(final int existingViewResourceId, final View newView) {
        final View existingView = this.findViewById(existingViewResourceId);
        if (existingView == null) {
            throw new IllegalStateException("Could not find view with ID " + existingViewResourceId);
        }
        // The cast throws ClassCastException when the parent is a ViewParent that is not a
        // ViewGroup.
        final ViewGroup parent = (ViewGroup) existingView.getParent();
        if (parent == null) {
            throw new IllegalStateException("View does not have a parent");
        }
        // Reusing the index keeps sibling order: a view at index 2 is replaced by newView at index
        // 2. newView must not already have a parent, or addView throws.
        final int index = parent.indexOfChild(existingView);
        parent.removeView(existingView);
        parent.addView(newView, index);
    }

    /**
     * Injects a target object from this {@link AbstractActivity}'s {@link ObjectGraph}.
     *
     * @param target the object to inject
     */
    public void inject(final Object target) {
        this.activityGraph.inject(target);
    }

    /**
     * Returns a list of child controllers for this {@link AbstractActivity}. This is called as part of the
     * various hooks into the {@link AbstractActivity} lifecycle.
     *
     * @return a list of the top level child controllers
     */
    protected Iterable<DomainController> getChildControllers() {
        // Empty by default, so the lifecycle loops do nothing unless a subclass overrides this.
        return ImmutableList.of();
    }

    protected void beginTraceSection(final String name) {
        traceUtil.beginSection(name);
    }

    protected void endTraceSection() {
        traceUtil.endSection();
    }
}
