/*
 * Dagger binding that builds the singleton DatabaseImpl. attach resolves the application-qualified
 * Context, the BackupManager and the DemoModeManager. get passes the first two to the constructor
 * and then fills the demoManager field through injectMembers, so that field is still unset while
 * the constructor runs.
 */
package com.amazon.zico.persistence;

import android.app.backup.BackupManager;
import android.content.Context;

import com.amazon.zico.manager.DemoModeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DatabaseImpl$$InjectAdapter extends Binding<DatabaseImpl> implements Provider<DatabaseImpl>, MembersInjector<DatabaseImpl> {
  private Binding<Context> contextBinding;
  private Binding<BackupManager> backupManagerBinding;
  private Binding<DemoModeManager> demoManagerBinding;

  public DatabaseImpl$$InjectAdapter() {
    // The true flag marks the binding as singleton, so the linker hands out one shared instance.
    super("com.amazon.zico.persistence.DatabaseImpl", "members/com.amazon.zico.persistence.DatabaseImpl", true, DatabaseImpl.class);
  }

  @Override
  public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("@com.amazon.zico.app.ForApplication()/android.content.Context", DatabaseImpl.class, getClass().getClassLoader());
    backupManagerBinding = (Binding<BackupManager>) linker.requestBinding("android.app.backup.BackupManager", DatabaseImpl.class, getClass().getClassLoader());
    demoManagerBinding = (Binding<DemoModeManager>) linker.requestBinding("com.amazon.zico.manager.DemoModeManager", DatabaseImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
    getBindings.add(backupManagerBinding);
    injectMembersBindings.add(demoManagerBinding);
  }

  @Override
  public DatabaseImpl get() {
    DatabaseImpl result = new DatabaseImpl(contextBinding.get(), backupManagerBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DatabaseImpl object) {
    object.demoManager = demoManagerBinding.get();
  }

}
