/*
 * Injects the Dummy field of AbstractBroadcastReceiver and cannot construct instances, since its
 * provide key is null and the class is abstract. Subclass adapters reach it through its "members/"
 * key to fill the inherited field. attach() must run before injectMembers().
 */
package com.amazon.zico.receiver;

import com.amazon.zico.util.Dummy;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<AbstractBroadcastReceiver>} which injects the members of {@code AbstractBroadcastReceiver}.
 */
public final class AbstractBroadcastReceiver$$InjectAdapter extends Binding<AbstractBroadcastReceiver> implements MembersInjector<AbstractBroadcastReceiver> {
  private Binding<Dummy> dummy;

  public AbstractBroadcastReceiver$$InjectAdapter() {
    super(null, "members/com.amazon.zico.receiver.AbstractBroadcastReceiver", false, AbstractBroadcastReceiver.class);
  }

  @Override
  public void attach(Linker linker) {
    dummy = (Binding<Dummy>) linker.requestBinding("com.amazon.zico.util.Dummy", AbstractBroadcastReceiver.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dummy);
  }

  @Override
  public void injectMembers(AbstractBroadcastReceiver object) {
    object.dummy = dummy.get();
  }
}
