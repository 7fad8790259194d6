/*
 * Creates OutOfBoxExperienceReceiver with its no-arg constructor and injects its fields. It fills
 * settingsManager and cloudDriveManager, then hands the same object to the
 * AbstractBroadcastReceiver members binding so the inherited dummy field is filled too. attach()
 * resolves all three bindings, and getDependencies() reports them all as member-injection
 * dependencies. Receivers the system creates itself reach injectMembers() through
 * AbstractBroadcastReceiver.inject(this).
 */
package com.amazon.zico.receiver;

import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.SettingsManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<OutOfBoxExperienceReceiver>} which provides and injects {@code OutOfBoxExperienceReceiver} instances.
 */
public final class OutOfBoxExperienceReceiver$$InjectAdapter extends Binding<OutOfBoxExperienceReceiver> implements MembersInjector<OutOfBoxExperienceReceiver>, Provider<OutOfBoxExperienceReceiver> {
  private Binding<SettingsManager> settingsManager;
  private Binding<CloudDriveManager> cloudDriveManager;
  private Binding<AbstractBroadcastReceiver> supertype;

  public OutOfBoxExperienceReceiver$$InjectAdapter() {
    super("com.amazon.zico.receiver.OutOfBoxExperienceReceiver", "members/com.amazon.zico.receiver.OutOfBoxExperienceReceiver", false, OutOfBoxExperienceReceiver.class);
  }

  @Override
  public void attach(Linker linker) {
    settingsManager = (Binding<SettingsManager>) linker.requestBinding("com.amazon.zico.manager.SettingsManager", OutOfBoxExperienceReceiver.class, getClass().getClassLoader());
    cloudDriveManager = (Binding<CloudDriveManager>) linker.requestBinding("com.amazon.zico.manager.CloudDriveManager", OutOfBoxExperienceReceiver.class, getClass().getClassLoader());
    // The "members/" key asks for the superclass's member injector rather than a provider, because
    // AbstractBroadcastReceiver is abstract.
    supertype = (Binding<AbstractBroadcastReceiver>) linker.requestBinding("members/com.amazon.zico.receiver.AbstractBroadcastReceiver", OutOfBoxExperienceReceiver.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(settingsManager);
    injectMembersBindings.add(cloudDriveManager);
    // Listing the supertype binding makes it part of this binding's dependencies, so it is linked
    // before injectMembers() calls it.
    injectMembersBindings.add(supertype);
  }

  @Override
  public OutOfBoxExperienceReceiver get() {
    OutOfBoxExperienceReceiver result = new OutOfBoxExperienceReceiver();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OutOfBoxExperienceReceiver object) {
    object.settingsManager = settingsManager.get();
    object.cloudDriveManager = cloudDriveManager.get();
    // Subclass fields are set first, and then the inherited ones are filled by the supertype
    // binding. Without this call, dummy would stay null.
    supertype.injectMembers(object);
  }
}
