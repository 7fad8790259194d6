/*
 * Dagger 1 binding that constructs CmsContentProviderAdapter and injects its executor and context
 * fields. attach requests the ListeningExecutorService binding and the Context bound under the
 * ForApplication qualifier. getDependencies lists both as members-injection dependencies. get
 * builds an instance with the no-argument constructor and then calls injectMembers on it.
 */
package com.amazon.zico.adapter;

import android.content.Context;

import com.google.common.util.concurrent.ListeningExecutorService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation which injects
 * dependencies into the member fields and provides injected instances
 * of {@link com.amazon.zico.adapter.CmsContentProviderAdapter} class.
 */
public final class CmsContentProviderAdapter$$InjectAdapter extends Binding<CmsContentProviderAdapter> implements MembersInjector<CmsContentProviderAdapter>, Provider<CmsContentProviderAdapter> {
  private Binding<ListeningExecutorService> executor;
  private Binding<Context> context;

  public CmsContentProviderAdapter$$InjectAdapter() {
    // The false argument marks this binding as not a singleton, so every get call returns a new
    // adapter.
    super("com.amazon.zico.adapter.CmsContentProviderAdapter", "members/com.amazon.zico.adapter.CmsContentProviderAdapter", false, CmsContentProviderAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    executor = (Binding<ListeningExecutorService>) linker.requestBinding("com.google.common.util.concurrent.ListeningExecutorService", CmsContentProviderAdapter.class, getClass().getClassLoader());
    // The prefix in this key selects the Context bound under the ForApplication qualifier rather
    // than an unqualified Context binding.
    context = (Binding<Context>) linker.requestBinding("@com.amazon.zico.app.ForApplication()/android.content.Context", CmsContentProviderAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(executor);
    injectMembersBindings.add(context);
  }

  @Override
  public CmsContentProviderAdapter get() {
    CmsContentProviderAdapter result = new CmsContentProviderAdapter();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CmsContentProviderAdapter object) {
    // Both bindings must have been attached before this runs, because each field is read through
    // its binding's get.
    object.executor = executor.get();
    object.context = context.get();
  }
}
