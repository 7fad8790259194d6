/*
 * Reports each activity's creation and destruction to the application object and lets subclasses
 * post domain events on the Otto bus, which member injection assigns, so postEvent relies on
 * injection having run first.
 */
package com.amazon.zico.activity;

import android.os.Bundle;

import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.event.DomainEvent;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/** <code>Activity</code> subclass which reports its creation and destruction to the Application. */
public abstract class KillableActivity extends AbstractActivity {

    /**
     * Package-private so the injection adapter in this package can assign it directly; it stays
     * null until members are injected.
     */
    @Inject Bus bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LegacyZicoApplication.from(this).activityCreated(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LegacyZicoApplication.from(this).activityDestroyed(this);
    }

    protected final void postEvent(DomainEvent event) {
        bus.post(event);
    }
}
