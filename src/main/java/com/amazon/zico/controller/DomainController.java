package com.amazon.zico.controller;

import com.amazon.zico.util.DomainObject;
import com.amazon.zico.util.LogUtil;
import com.google.common.collect.ImmutableList;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Base class for all domain controllers.
 */
public abstract class DomainController extends DomainObject {

    private static final Logger LOG = LogUtil.getLogger(DomainController.class);

    /**
     * Package-private so the inject adapter can assign it. It must be set before the first resume,
     * because onFirstResume registers on it.
     */
    @Inject Bus bus;

    /**
     * Invoke {@link #onFirstInit()} the first time a controller is initialized and ensure daisy-chaining of
     * children final methods.
     */
    public final void init() {
        LOG.trace("init: nInit={}", nInit);
        // The counter is raised before the hook runs, so a nested init call from onFirstInit does
        // not run the hook again.
        boolean shouldCallOnInit = (nInit == 0);
        ++nInit;
        if (shouldCallOnInit) {
            onFirstInit();
        }
        // Children are initialized on every call, not only the first, so their counters match the
        // parent's call count. The parent's hook always runs before the children's.
        for (DomainController child : getChildControllers()) {
            child.init();
        }
    }

    /**
     * Invoke {@link #onFirstResume()} when the controller goes from no resumed instance to one and ensure
     * daisy-chaining of children final methods.
     */
    public final void resume() {
        LOG.trace("resume: nResume={}", nResume);
        boolean shouldCallOnFirstResume = (nResume == 0);
        ++nResume;
        if (shouldCallOnFirstResume) {
            onFirstResume();
        }
        for (DomainController child : getChildControllers()) {
            child.resume();
        }
    }

    /**
     * Invoke {@link #onLastPause()} when the last resumed instance is paused and ensure daisy-chaining of
     * children final methods.
     */
    public final void pause() {
        LOG.trace("pause");
        // Calls must pair with resume. An extra pause drives the count below zero, and
        // onFirstResume then never fires again.
        --nResume;
        boolean shouldCallOnLastPause = (nResume == 0);
        if (shouldCallOnLastPause) {
            onLastPause();
        }
        for (DomainController child : getChildControllers()) {
            child.pause();
        }
    }

    /**
     * Invoke {@link #onLastDestroy()} when the last initialized instance is destroyed and ensure daisy-chaining of
     * children final methods.
     */
    public final void destroy() {
        LOG.trace("destroy");
        // As with pause, each destroy must pair with an init, or onLastDestroy and onFirstInit
        // stop firing at the right times.
        --nInit;
        boolean shouldCallOnDestroy = (nInit == 0);
        if (shouldCallOnDestroy) {
            onLastDestroy();
        }
        for (DomainController child : getChildControllers()) {
            child.destroy();
        }
    }

    /**
     * Override to initialize the controller.  This method will be called only when the controller transitions
     * from a state of no instances initialized to one instance initialized.
     */
    protected void onFirstInit() {
        LOG.trace("onFirstInit");
    }

    /**
     * Override to perform behavior when the controller enters a resumed state.
     * This method will be called only when the controller transitions from a state of
     * no instances resumed to one instance resumed.
     * The controller registers itself on the event bus here; it is unregistered in {@link #onLastPause()}.
     */
    protected void onFirstResume() {
        LOG.trace("onFirstResume");
        bus.register(this);
    }

    /**
     * Override to perform behavior when the controller enters a paused state.
     * This method will be called only when the controller transitions from a state of
     * one instance resumed to no instances resumed.
     * Be sure to unregister any events in this state if they were registered in
     * {@link #onFirstResume()}.
     */
    protected void onLastPause() {
        LOG.trace("onLastPause");
        bus.unregister(this);
    }

    /**
     * Override to perform behavior when the controller enters a state where no instances of the
     * controller are initialized any longer.  This method will be called only when the controller
     * transitions from a state of one instance initialized to no instances initialized.
     * After this method is called, {@link #onFirstInit()} will be called if subsequent
     * instances of this controller are initialized again.
     */
    protected void onLastDestroy() {
        LOG.trace("onLastDestroy");
    }

    /**
     * Override to return any children controllers that this controller owns.
     * @return  the sub-controllers
     */
    protected Iterable<DomainController> getChildControllers() {
        // Read on every lifecycle call, so it should return the same children each time to keep
        // their counters balanced.
        return ImmutableList.of();
    }

    private int nInit;
    private int nResume;
}
