/*
 * Dagger 1 binding that builds CmsApiAdapter through its no-argument constructor and then fills
 * its injected activity field. The linker calls attach to resolve the AbstractActivity binding,
 * and getDependencies reports that binding as a members-injection dependency. After that, get or
 * injectMembers can read it.
 */
package com.amazon.zico.adapter;

import com.amazon.zico.activity.AbstractActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation which injects
 * dependencies into the member fields and provides injected instances
 * of {@link com.amazon.zico.adapter.CmsApiAdapter} class.
 */
public final class CmsApiAdapter$$InjectAdapter extends Binding<CmsApiAdapter> implements MembersInjector<CmsApiAdapter>, Provider<CmsApiAdapter> {
  /**
   * Set in attach and null until then, so injectMembers must not run before the linker has
   * attached this binding.
   */
  private Binding<AbstractActivity> activity;

  public CmsApiAdapter$$InjectAdapter() {
    // The two keys name the provided type and its members-injection entry. The false argument
    // marks the binding as not a singleton, so each get call builds a new adapter.
    super("com.amazon.zico.adapter.CmsApiAdapter", "members/com.amazon.zico.adapter.CmsApiAdapter", false, CmsApiAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    activity = (Binding<AbstractActivity>) linker.requestBinding("com.amazon.zico.activity.AbstractActivity", CmsApiAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(activity);
  }

  @Override
  public CmsApiAdapter get() {
    CmsApiAdapter result = new CmsApiAdapter();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CmsApiAdapter object) {
    object.activity = activity.get();
  }
}
