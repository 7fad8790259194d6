/*
 * Supplies Dagger with a binding for BaseSidePanelView. It resolves the activity, executor and
 * menu adapter bindings through the linker and reports them as member-injection dependencies. On
 * get it builds the view with its no-argument constructor and fills the three injected fields.
 * attach must run before get or injectMembers, because the binding fields stay null until then.
 */
package com.amazon.zico.view;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.adapter.CmsMenuAdapter;
import com.google.common.util.concurrent.ListeningExecutorService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.amazon.zico.view.BaseSidePanelView}.
 */
public final class BaseSidePanelView$$InjectAdapter extends Binding<BaseSidePanelView> implements MembersInjector<BaseSidePanelView>, Provider<BaseSidePanelView> {
  private Binding<AbstractActivity> activity;
  private Binding<ListeningExecutorService> executor;
  private Binding<CmsMenuAdapter> cmsMenuAdapter;

  public BaseSidePanelView$$InjectAdapter() {
    // Registers under both a provider key and a members key, and the true flag marks the binding
    // as singleton, matching the @Singleton on the view class.
    super("com.amazon.zico.view.BaseSidePanelView", "members/com.amazon.zico.view.BaseSidePanelView", true, BaseSidePanelView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each request names the dependency by its fully qualified type and passes the view class as
    // the requester.
    activity = (Binding<AbstractActivity>)linker.requestBinding("com.amazon.zico.activity.AbstractActivity", BaseSidePanelView.class, getClass().getClassLoader());
    executor = (Binding<ListeningExecutorService>)linker.requestBinding("com.google.common.util.concurrent.ListeningExecutorService", BaseSidePanelView.class, getClass().getClassLoader());
    cmsMenuAdapter = (Binding<CmsMenuAdapter>)linker.requestBinding("com.amazon.zico.adapter.CmsMenuAdapter", BaseSidePanelView.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies for bindings/providers
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into injectMembersBindings, not getBindings, because they are set on fields
    // rather than passed to a constructor.
    injectMembersBindings.add(activity);
    injectMembersBindings.add(executor);
    injectMembersBindings.add(cmsMenuAdapter);
  }

  @Override
  public BaseSidePanelView get() {
    BaseSidePanelView result = new BaseSidePanelView();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BaseSidePanelView object) {
    // Throws NullPointerException if attach has not run, since each binding field is still null.
    object.activity = activity.get();
    object.executor = executor.get();
    object.cmsMenuAdapter = cmsMenuAdapter.get();
  }
}
