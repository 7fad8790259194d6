/*
 * Builds SmartViewAdapter instances for the Dagger object graph through its injected constructor.
 * attach must run first: it asks the linker for bindings to the three constructor dependencies, an
 * activity, a documents view helper and a CMS adapter, and keeps them in fields. getDependencies
 * reports all three as bindings that are read by value, and get() calls each one and passes the
 * results to the constructor. No field injection follows, since this class has no members
 * injector.
 */
package com.amazon.zico.viewadapter;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.adapter.CmsApiAdapter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SmartViewAdapter$$InjectAdapter extends Binding<SmartViewAdapter> implements Provider<SmartViewAdapter> {
  private Binding<AbstractActivity> activity;
  private Binding<DocumentsViewAdapterHelper> documentsViewAdapterHelper;
  private Binding<CmsApiAdapter> cmsApiAdapter;

  public SmartViewAdapter$$InjectAdapter() {
    // The first key is the one that provides the adapter. The second, with the "members/" prefix,
    // is its members-injection key.
    super("com.amazon.zico.viewadapter.SmartViewAdapter", "members/com.amazon.zico.viewadapter.SmartViewAdapter", false, SmartViewAdapter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    activity = (Binding<AbstractActivity>) linker.requestBinding("com.amazon.zico.activity.AbstractActivity", SmartViewAdapter.class, getClass().getClassLoader());
    documentsViewAdapterHelper = (Binding<DocumentsViewAdapterHelper>) linker.requestBinding("com.amazon.zico.viewadapter.DocumentsViewAdapterHelper", SmartViewAdapter.class, getClass().getClassLoader());
    cmsApiAdapter = (Binding<CmsApiAdapter>) linker.requestBinding("com.amazon.zico.adapter.CmsApiAdapter", SmartViewAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(activity);
    getBindings.add(documentsViewAdapterHelper);
    getBindings.add(cmsApiAdapter);
  }

  @Override
  public SmartViewAdapter get() {
    // The arguments must stay in the constructor's order: activity, helper, then CMS adapter.
    SmartViewAdapter result = new SmartViewAdapter(activity.get(), documentsViewAdapterHelper.get(), cmsApiAdapter.get());
    return result;
  }
}
