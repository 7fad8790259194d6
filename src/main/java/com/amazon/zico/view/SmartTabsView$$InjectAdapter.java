/*
 * Dagger binding for SmartTabsView. attach requests bindings for the activity and the event bus,
 * and getDependencies lists both for member injection. After get constructs the view,
 * injectMembers assigns both to its fields. attach must run first, since both binding fields start
 * null.
 */
package com.amazon.zico.view;

import com.amazon.zico.activity.AbstractActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.amazon.zico.view.SmartTabsView}
 */
public final class SmartTabsView$$InjectAdapter extends Binding<SmartTabsView>
    implements MembersInjector<SmartTabsView>
    , Provider<SmartTabsView> {
  private Binding<AbstractActivity> activity;
  private Binding<Bus> bus;
  public SmartTabsView$$InjectAdapter() {
    // The true singleton flag matches the @Singleton annotation on SmartTabsView. get itself still
    // builds a new view each time it is called directly.
    super("com.amazon.zico.view.SmartTabsView",
        "members/com.amazon.zico.view.SmartTabsView",
        true,
        SmartTabsView.class);
  }
  @Override
  public void attach(Linker linker) {
    activity = (Binding<AbstractActivity>)linker.requestBinding("com.amazon.zico.activity.AbstractActivity", SmartTabsView.class, getClass().getClassLoader());
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", SmartTabsView.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(activity);
    injectMembersBindings.add(bus);
  }
  @Override
  public SmartTabsView get() {
    SmartTabsView result = new SmartTabsView();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(SmartTabsView object) {
    object.activity = activity.get();
    object.bus = bus.get();
  }
}
