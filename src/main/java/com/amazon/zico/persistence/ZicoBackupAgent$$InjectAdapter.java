/*
 * Creates ZicoBackupAgent with its no-arg constructor and then fills its two injected fields,
 * Database and RestorationDocuments. attach() resolves both bindings and must run before get() or
 * injectMembers(). getDependencies() lists them as member-injection dependencies because neither
 * is a constructor argument. injectMembers() also serves agents built outside Dagger, such as the
 * one that injects itself through the application in onCreate.
 */
package com.amazon.zico.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ZicoBackupAgent>} which provides and injects {@code ZicoBackupAgent} instances.
 */
public final class ZicoBackupAgent$$InjectAdapter extends Binding<ZicoBackupAgent> implements MembersInjector<ZicoBackupAgent>, Provider<ZicoBackupAgent> {
  private Binding<Database> database;
  private Binding<RestorationDocuments> restore;

  public ZicoBackupAgent$$InjectAdapter() {
    super("com.amazon.zico.persistence.ZicoBackupAgent", "members/com.amazon.zico.persistence.ZicoBackupAgent", false, ZicoBackupAgent.class);
  }

  @Override
  public void attach(Linker linker) {
    database = (Binding<Database>) linker.requestBinding("com.amazon.zico.persistence.Database", ZicoBackupAgent.class, getClass().getClassLoader());
    restore = (Binding<RestorationDocuments>) linker.requestBinding("com.amazon.zico.persistence.RestorationDocuments", ZicoBackupAgent.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(database);
    injectMembersBindings.add(restore);
  }

  @Override
  public ZicoBackupAgent get() {
    // Construction and injection are separate steps, so get() simply chains them.
    ZicoBackupAgent result = new ZicoBackupAgent();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ZicoBackupAgent object) {
    // These are direct field writes, so the agent's fields must stay non-private and in this
    // package.
    object.database = database.get();
    object.restore = restore.get();
  }
}
