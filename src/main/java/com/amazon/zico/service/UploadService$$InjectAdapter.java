/*
 * Dagger binding that builds an UploadService and fills its injected fields. attach must run
 * before get or injectMembers, because it resolves the bindings those methods read. get calls the
 * no-argument constructor and then injectMembers, which sets the three fields and then runs the
 * AbstractService member injection.
 */
package com.amazon.zico.service;

import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.persistence.Database;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<UploadService>} implementation which satisfies Dagger's
 * standard reflection-based dependency injection API.
 */
public final class UploadService$$InjectAdapter extends Binding<UploadService>
  implements MembersInjector<UploadService>, Provider<UploadService> {
  /**
   * Each field is null until attach resolves it through the Linker.
   */
  private Binding<CloudDriveManager> cloudDriveManager;
  private Binding<Database> database;
  private Binding<SettingsManager> settings;
  private Binding<AbstractService> supertype;

  public UploadService$$InjectAdapter() {
    // Registers both the provider key and the "members/" key for UploadService; the false argument
    // marks the binding as not a singleton, so each get builds a new instance.
    super("com.amazon.zico.service.UploadService", "members/com.amazon.zico.service.UploadService", false, UploadService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    cloudDriveManager = (Binding<CloudDriveManager>)linker.requestBinding("com.amazon.zico.manager.CloudDriveManager", UploadService.class, getClass().getClassLoader());
    database = (Binding<Database>)linker.requestBinding("com.amazon.zico.persistence.Database", UploadService.class, getClass().getClassLoader());
    settings = (Binding<SettingsManager>)linker.requestBinding("com.amazon.zico.manager.SettingsManager", UploadService.class, getClass().getClassLoader());
    // Requests only the members binding of AbstractService, so the superclass's fields can be
    // injected into the same object.
    supertype = (Binding<AbstractService>)linker.requestBinding("members/com.amazon.zico.service.AbstractService", UploadService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings are member-injection dependencies; getBindings stays empty because
    // construction needs no arguments.
    injectMembersBindings.add(cloudDriveManager);
    injectMembersBindings.add(database);
    injectMembersBindings.add(settings);
    injectMembersBindings.add(supertype);
  }

  @Override
  public UploadService get() {
    UploadService result = new UploadService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UploadService object) {
    object.cloudDriveManager = cloudDriveManager.get();
    object.database = database.get();
    object.settings = settings.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }
}
