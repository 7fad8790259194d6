/*
 * Builds SortedDocumentsViewAdapter instances for the Dagger object graph. attach must run before
 * get(). It resolves the two constructor dependencies by key, plus the members binding of the
 * superclass DocumentsViewAdapter. get() first builds the adapter from the activity and helper
 * bindings. It then runs injectMembers, which passes the new object to the superclass's members
 * binding so that fields injected there are set. The class serves both as a provider and as a
 * members injector.
 */
package com.amazon.zico.viewadapter;

import com.amazon.zico.activity.AbstractActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SortedDocumentsViewAdapter$$InjectAdapter extends Binding<SortedDocumentsViewAdapter> implements MembersInjector<SortedDocumentsViewAdapter>, Provider<SortedDocumentsViewAdapter> {
  private Binding<AbstractActivity> activity;
  private Binding<DocumentsViewAdapterHelper> documentsViewAdapterHelper;
  private Binding<DocumentsViewAdapter> supertype;

  public SortedDocumentsViewAdapter$$InjectAdapter() {
    super("com.amazon.zico.viewadapter.SortedDocumentsViewAdapter", "members/com.amazon.zico.viewadapter.SortedDocumentsViewAdapter", false, SortedDocumentsViewAdapter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    activity = (Binding<AbstractActivity>) linker.requestBinding("com.amazon.zico.activity.AbstractActivity", SortedDocumentsViewAdapter.class, getClass().getClassLoader());
    documentsViewAdapterHelper = (Binding<DocumentsViewAdapterHelper>) linker.requestBinding("com.amazon.zico.viewadapter.DocumentsViewAdapterHelper", SortedDocumentsViewAdapter.class, getClass().getClassLoader());
    // This key has the "members/" prefix, so it resolves to the superclass's field injector rather
    // than to a provider of DocumentsViewAdapter instances.
    supertype = (Binding<DocumentsViewAdapter>) linker.requestBinding("members/com.amazon.zico.viewadapter.DocumentsViewAdapter", SortedDocumentsViewAdapter.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(activity);
    getBindings.add(documentsViewAdapterHelper);
    // The superclass binding is filed under members injection, not under get bindings, because it
    // only fills fields of an existing object.
    injectMembersBindings.add(supertype);
  }

  @Override
  public SortedDocumentsViewAdapter get() {
    SortedDocumentsViewAdapter result = new SortedDocumentsViewAdapter(activity.get(), documentsViewAdapterHelper.get());
    // Field injection needs an existing instance, so it runs only after the constructor returns.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SortedDocumentsViewAdapter object) {
    // All field injection is delegated to the superclass binding.
    supertype.injectMembers(object);
  }
}
