/*
 * Builds and fills a UserAccountManagerImpl for the Dagger object graph. attach looks up one
 * binding per injected field by its key, and getDependencies reports those bindings to the graph
 * as member dependencies. get creates the object with the no-arg constructor and hands it to
 * injectMembers, which copies each binding's current value into the matching field. attach must
 * run before get or injectMembers, because both read the binding fields that attach sets.
 */
package com.amazon.zico.manager;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UserAccountManagerImpl$$InjectAdapter extends Binding<UserAccountManagerImpl> implements MembersInjector<UserAccountManagerImpl>, Provider<UserAccountManagerImpl> {
  private Binding<Context> context;
  private Binding<CloudDriveManager> cloudDriveManager;
  private Binding<CloudDocsModificationTracker> cloudDocsModificationTracker;
  private Binding<SettingsManager> settingsManager;
  private Binding<DemoModeManager> demoManager;

  public UserAccountManagerImpl$$InjectAdapter() {
    // The first key names the provided type and the second its members injection; true marks the
    // binding as a singleton, and the class literal is passed as the type it is required by.
    super("com.amazon.zico.manager.UserAccountManagerImpl", "members/com.amazon.zico.manager.UserAccountManagerImpl", true, UserAccountManagerImpl.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The Context key carries the ForApplication qualifier, so the graph supplies the
    // application-scoped context rather than an unqualified Context binding.
    context = (Binding<Context>) linker.requestBinding("@com.amazon.zico.app.ForApplication()/android.content.Context", UserAccountManagerImpl.class, getClass().getClassLoader());
    cloudDriveManager = (Binding<CloudDriveManager>) linker.requestBinding("com.amazon.zico.manager.CloudDriveManager", UserAccountManagerImpl.class, getClass().getClassLoader());
    cloudDocsModificationTracker = (Binding<CloudDocsModificationTracker>) linker.requestBinding("com.amazon.zico.manager.CloudDocsModificationTracker", UserAccountManagerImpl.class, getClass().getClassLoader());
    settingsManager = (Binding<SettingsManager>) linker.requestBinding("com.amazon.zico.manager.SettingsManager", UserAccountManagerImpl.class, getClass().getClassLoader());
    demoManager = (Binding<DemoModeManager>) linker.requestBinding("com.amazon.zico.manager.DemoModeManager", UserAccountManagerImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into the members-injection set and none into getBindings, because the
    // fields are assigned after construction rather than passed to the constructor.
    injectMembersBindings.add(context);
    injectMembersBindings.add(cloudDriveManager);
    injectMembersBindings.add(cloudDocsModificationTracker);
    injectMembersBindings.add(settingsManager);
    injectMembersBindings.add(demoManager);
  }

  @Override
  public UserAccountManagerImpl get() {
    UserAccountManagerImpl result = new UserAccountManagerImpl();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UserAccountManagerImpl object) {
    // Each value is fetched from its binding at call time, so a singleton dependency yields the
    // same shared object to every injected instance.
    object.context = context.get();
    object.cloudDriveManager = cloudDriveManager.get();
    object.cloudDocsModificationTracker = cloudDocsModificationTracker.get();
    object.settingsManager = settingsManager.get();
    object.demoManager = demoManager.get();
  }
}
