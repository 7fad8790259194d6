/*
 * Lets Dagger fill the two injected fields of DocumentsView, which the graph never constructs
 * itself. There is no provider key, and the adapter implements only members injection. attach
 * resolves the download manager and activity bindings, getDependencies reports them as member
 * dependencies, and injectMembers copies their values into an existing instance.
 */
package com.amazon.zico.view;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.manager.DocsDownloadManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.amazon.zico.view.DocumentsView}.
 */
public final class DocumentsView$$InjectAdapter extends Binding<DocumentsView> implements MembersInjector<DocumentsView> {
  private Binding<DocsDownloadManager> downloadManager;
  private Binding<AbstractActivity> activity;

  public DocumentsView$$InjectAdapter() {
    // The null provider key means the graph cannot create a DocumentsView and can only inject one
    // built elsewhere, such as through its Context and AttributeSet constructor.
    super(null, "members/com.amazon.zico.view.DocumentsView", NOT_SINGLETON, DocumentsView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    downloadManager = (Binding<DocsDownloadManager>)linker.requestBinding("com.amazon.zico.manager.DocsDownloadManager", DocumentsView.class, getClass().getClassLoader());
    activity = (Binding<AbstractActivity>)linker.requestBinding("com.amazon.zico.activity.AbstractActivity", DocumentsView.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies for bindings/providers
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(downloadManager);
    injectMembersBindings.add(activity);
  }

  @Override
  public void injectMembers(DocumentsView object) {
    // Both bindings must be attached first; until then these fields are null.
    object.downloadManager = downloadManager.get();
    object.activity = activity.get();
  }
}
