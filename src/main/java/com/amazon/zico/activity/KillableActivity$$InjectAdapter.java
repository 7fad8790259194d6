package com.amazon.zico.activity;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.amazon.zico.activity.KillableActivity}'s members.
 */
public final class KillableActivity$$InjectAdapter extends Binding<KillableActivity> implements MembersInjector<KillableActivity> {
  private Binding<Bus> bus;
  private Binding<AbstractActivity> supertype;

  public KillableActivity$$InjectAdapter() {
    // This is a members-only binding: no provider key and not a singleton. It injects fields into
    // existing instances and never constructs them.
    super(null, "members/com.amazon.zico.activity.KillableActivity", false, KillableActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", KillableActivity.class, getClass().getClassLoader());
    // AbstractActivity's members are linked separately so its own fields get injected too.
    supertype = (Binding<AbstractActivity>)linker.requestBinding("members/com.amazon.zico.activity.AbstractActivity", KillableActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to obtain dependencies for constructing instances of this class.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(KillableActivity object) {
    object.bus = bus.get();
    // The own field is set first, then the superclass members through supertype.
    supertype.injectMembers(object);
  }
}
