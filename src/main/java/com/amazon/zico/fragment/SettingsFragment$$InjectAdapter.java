/*
 * Supplies SettingsFragment instances to the Dagger object graph and fills their three injected
 * fields. The linker first calls attach to resolve one binding per field, and getDependencies then
 * reports those bindings for graph validation. Only after that can get or injectMembers run, since
 * both read the attached bindings.
 */
package com.amazon.zico.fragment;

import com.amazon.zico.app.AbstractApplication;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.SettingsManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment> implements MembersInjector<SettingsFragment>, Provider<SettingsFragment> {
  private Binding<AbstractApplication> application;
  private Binding<CloudDriveManager> cloudDriveManager;
  private Binding<SettingsManager> settingsManager;

  public SettingsFragment$$InjectAdapter() {
    // Registered under both the plain key and the members key, and not as a singleton; get builds
    // a new fragment on every call.
    super("com.amazon.zico.fragment.SettingsFragment", "members/com.amazon.zico.fragment.SettingsFragment", false, SettingsFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    application = (Binding<AbstractApplication>) linker.requestBinding("com.amazon.zico.app.AbstractApplication", SettingsFragment.class, getClass().getClassLoader());
    cloudDriveManager = (Binding<CloudDriveManager>) linker.requestBinding("com.amazon.zico.manager.CloudDriveManager", SettingsFragment.class, getClass().getClassLoader());
    settingsManager = (Binding<SettingsManager>) linker.requestBinding("com.amazon.zico.manager.SettingsManager", SettingsFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members-injection set because they are only used for field assignment.
    // Nothing goes into getBindings, since the no-argument constructor needs no dependencies.
    injectMembersBindings.add(application);
    injectMembersBindings.add(cloudDriveManager);
    injectMembersBindings.add(settingsManager);
  }

  @Override
  public SettingsFragment get() {
    SettingsFragment result = new SettingsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsFragment object) {
    object.application = application.get();
    object.cloudDriveManager = cloudDriveManager.get();
    object.settingsManager = settingsManager.get();
  }

}
