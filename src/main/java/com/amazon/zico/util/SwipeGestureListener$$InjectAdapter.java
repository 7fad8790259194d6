/*
 * Dagger binding for SwipeGestureListener. When linked, it resolves the Bus binding and reports it
 * as a members-injection dependency. get() then builds the listener with its no-argument
 * constructor and assigns bus. attach must run before get or injectMembers, since the bus binding
 * is null until then.
 */
package com.amazon.zico.util;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SwipeGestureListener$$InjectAdapter extends Binding<SwipeGestureListener> implements MembersInjector<SwipeGestureListener>, Provider<SwipeGestureListener> {
  private Binding<Bus> bus;

  public SwipeGestureListener$$InjectAdapter() {
    super("com.amazon.zico.util.SwipeGestureListener", "members/com.amazon.zico.util.SwipeGestureListener", false, SwipeGestureListener.class);
  }

  @Override
  public void attach(Linker linker) {
    // The binding is looked up by the Bus class name, with SwipeGestureListener recorded as the
    // class that requires it.
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SwipeGestureListener.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bus);
  }

  @Override
  public SwipeGestureListener get() {
    SwipeGestureListener result = new SwipeGestureListener();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SwipeGestureListener object) {
    object.bus = bus.get();
  }

}
