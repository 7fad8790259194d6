/*
 * Builds a new RestorationDocuments on each get() call by passing its constructor the application
 * Context. attach() must run before get(), because it resolves the Context binding that get()
 * reads. getDependencies() reports that binding as a provision dependency.
 */
package com.amazon.zico.persistence;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<RestorationDocuments>} which provides instances of {@code RestorationDocuments}.
 */
public final class RestorationDocuments$$InjectAdapter extends Binding<RestorationDocuments> implements Provider<RestorationDocuments> {
  private Binding<Context> context;

  public RestorationDocuments$$InjectAdapter() {
    super("com.amazon.zico.persistence.RestorationDocuments", "members/com.amazon.zico.persistence.RestorationDocuments", false, RestorationDocuments.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key includes the ForApplication qualifier, so only a Context bound with that qualifier
    // satisfies it, not any plain Context binding.
    context = (Binding<Context>) linker.requestBinding("@com.amazon.zico.app.ForApplication()/android.content.Context", RestorationDocuments.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public RestorationDocuments get() {
    RestorationDocuments result = new RestorationDocuments(context.get());
    return result;
  }
}
