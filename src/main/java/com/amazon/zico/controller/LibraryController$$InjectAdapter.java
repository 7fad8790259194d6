/*
 * Dagger binding for LibraryController. attach resolves one binding per injected field through the
 * Linker, plus a members binding for DomainController, and get and injectMembers then read those
 * bindings. get builds the controller with its no-argument constructor and hands it to
 * injectMembers, which assigns the eleven own fields before the DomainController binding injects
 * the inherited members. attach must have run first, since every binding field here starts out
 * null. Nothing is cached, so each get call produces a new controller.
 */
package com.amazon.zico.controller;

import android.content.Context;

import com.amazon.zico.action.DocumentActions;
import com.amazon.zico.adapter.LibraryActionAdapter;
import com.amazon.zico.adapter.TabActionAdapter;
import com.amazon.zico.manager.DocumentMetadataManager;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.view.LibraryHeaderView;
import com.amazon.zico.view.LibraryView;
import com.amazon.zico.view.SidePanelView;
import com.amazon.zico.view.SmartTabsView;
import com.google.common.util.concurrent.ListeningExecutorService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryController$$InjectAdapter extends Binding<LibraryController> implements Provider<LibraryController>, MembersInjector<LibraryController> {
  private Binding<LibraryView> libraryView;
  private Binding<LibraryHeaderView> libraryHeaderView;
  private Binding<SidePanelView> sidePanelView;
  private Binding<SmartTabsView> smartTabsView;
  private Binding<LibraryActionAdapter> libraryActionAdapter;
  private Binding<TabActionAdapter> tabActionAdapter;
  private Binding<Context> context;
  private Binding<DocumentActions> documentActions;
  private Binding<DocumentMetadataManager> documentMetadataManager;
  private Binding<ListeningExecutorService> executor;
  private Binding<SettingsManager> settingsManager;
  private Binding<DomainController> supertype;

  public LibraryController$$InjectAdapter() {
    // Passes the provide key (the class name), the members-injection key with its members/ prefix,
    // NOT_SINGLETON so no instance is shared between requests, and the class itself.
    super("com.amazon.zico.controller.LibraryController", "members/com.amazon.zico.controller.LibraryController", NOT_SINGLETON, LibraryController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each dependency is looked up by its fully qualified type name, with LibraryController named
    // as the requesting type and this class's loader used to find the binding.
    libraryView = (Binding<LibraryView>) linker.requestBinding("com.amazon.zico.view.LibraryView", LibraryController.class, getClass().getClassLoader());
    libraryHeaderView = (Binding<LibraryHeaderView>) linker.requestBinding("com.amazon.zico.view.LibraryHeaderView", LibraryController.class, getClass().getClassLoader());
    sidePanelView = (Binding<SidePanelView>) linker.requestBinding("com.amazon.zico.view.SidePanelView", LibraryController.class, getClass().getClassLoader());
    smartTabsView = (Binding<SmartTabsView>) linker.requestBinding("com.amazon.zico.view.SmartTabsView", LibraryController.class, getClass().getClassLoader());
    libraryActionAdapter = (Binding<LibraryActionAdapter>) linker.requestBinding("com.amazon.zico.adapter.LibraryActionAdapter", LibraryController.class, getClass().getClassLoader());
    tabActionAdapter = (Binding<TabActionAdapter>) linker.requestBinding("com.amazon.zico.adapter.TabActionAdapter", LibraryController.class, getClass().getClassLoader());
    context = (Binding<Context>) linker.requestBinding("android.content.Context", LibraryController.class, getClass().getClassLoader());
    documentActions = (Binding<DocumentActions>) linker.requestBinding("com.amazon.zico.action.DocumentActions", LibraryController.class, getClass().getClassLoader());
    documentMetadataManager = (Binding<DocumentMetadataManager>) linker.requestBinding("com.amazon.zico.manager.DocumentMetadataManager", LibraryController.class, getClass().getClassLoader());
    executor = (Binding<ListeningExecutorService>) linker.requestBinding("com.google.common.util.concurrent.ListeningExecutorService", LibraryController.class, getClass().getClassLoader());
    settingsManager = (Binding<SettingsManager>) linker.requestBinding("com.amazon.zico.manager.SettingsManager", LibraryController.class, getClass().getClassLoader());
    // Unlike the field lookups, this asks for the members/ key of DomainController, meaning
    // injection into an existing object rather than a new instance, and it passes two extra flags
    // to the Linker.
    supertype = (Binding<DomainController>) linker.requestBinding("members/com.amazon.zico.controller.DomainController", LibraryController.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather a complete list of the transitive dependencies
   * of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All twelve bindings go into injectMembersBindings and none into getBindings, because the
    // constructor takes no arguments and every dependency arrives through field injection.
    injectMembersBindings.add(libraryView);
    injectMembersBindings.add(libraryHeaderView);
    injectMembersBindings.add(sidePanelView);
    injectMembersBindings.add(smartTabsView);
    injectMembersBindings.add(libraryActionAdapter);
    injectMembersBindings.add(tabActionAdapter);
    injectMembersBindings.add(context);
    injectMembersBindings.add(documentActions);
    injectMembersBindings.add(documentMetadataManager);
    injectMembersBindings.add(executor);
    injectMembersBindings.add(settingsManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LibraryController get() {
    // The no-argument constructor leaves every injected field null until injectMembers fills it.
    LibraryController result = new LibraryController();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryController object) {
    // Each value comes from its own binding, so whether a view or manager is shared between
    // controllers depends on that binding, not on this adapter.
    object.libraryView = libraryView.get();
    object.libraryHeaderView = libraryHeaderView.get();
    object.sidePanelView = sidePanelView.get();
    object.smartTabsView = smartTabsView.get();
    object.libraryActionAdapter = libraryActionAdapter.get();
    object.tabActionAdapter = tabActionAdapter.get();
    object.context = context.get();
    object.documentActions = documentActions.get();
    object.documentMetadataManager = documentMetadataManager.get();
    object.executor = executor.get();
    object.settingsManager = settingsManager.get();
    // Inherited members are injected last, after all of the subclass's fields.
    supertype.injectMembers(object);
  }
}
