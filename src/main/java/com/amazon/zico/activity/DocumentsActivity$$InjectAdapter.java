/*
 * Supplies DocumentsActivity instances and fills their @Inject fields for the Dagger 1 object
 * graph. The Linker first calls attach, which looks up one binding for each injected field and one
 * members binding for FileListingCommonActivity. getDependencies then reports all of these as
 * members-injection dependencies, so the graph can validate and link them. After that, get builds
 * an activity with its no-argument constructor, and injectMembers copies one value from each
 * binding into the matching field, finishing with the superclass fields. attach must run before
 * get or injectMembers, because until then every binding field is null.
 */
package com.amazon.zico.activity;

import com.amazon.zico.controller.LibraryController;
import com.amazon.zico.controller.SidePanelController;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.PolicyManager;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.manager.UserAccountManager;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.util.SwipeGestureListener;
import com.amazon.zico.view.FtueFullView;
import com.amazon.zico.view.FtueInlineView;
import com.amazon.zico.view.FtueUnregisteredView;
import com.amazon.zico.view.LibraryHeaderView;
import com.amazon.zico.view.SidePanelView;
import com.amazon.zico.view.SmartTabsView;
import com.amazon.zico.viewadapter.DocumentsViewAdapter;
import com.amazon.zico.viewadapter.SmartViewAdapter;
import com.amazon.zico.viewadapter.SortedDocumentsViewAdapter;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides and injects {@link DocumentsActivity}.
 */
public final class DocumentsActivity$$InjectAdapter extends Binding<DocumentsActivity> implements MembersInjector<DocumentsActivity>, Provider<DocumentsActivity> {
  /**
   * Each Binding field holds the graph's binding for the same-named field of DocumentsActivity.
   * attach sets them all and injectMembers reads them, so the two lists must stay in step when a
   * field is added or removed.
   */
  private Binding<LibraryHeaderView> libraryHeaderView;

  private Binding<SmartTabsView> smartTabsView;

  private Binding<SidePanelView> sidePanelView;

  /**
   * The three FTUE bindings are keyed on dagger.Lazy. The activity therefore receives a Lazy
   * handle, and the view itself is only obtained when the activity calls get on that handle.
   */
  private Binding<Lazy<FtueInlineView>> ftueInlineView;

  private Binding<Lazy<FtueFullView>> ftueFullView;

  private Binding<Lazy<FtueUnregisteredView>> ftueUnregisteredView;

  private Binding<LibraryController> libraryController;

  private Binding<SidePanelController> sidePanelController;

  private Binding<PolicyManager> policyManager;

  private Binding<SettingsManager> settings;

  private Binding<UserAccountManager> accountManager;

  private Binding<CloudDriveManager> cloudDriveManager;

  private Binding<SmartViewAdapter> smartViewAdapter;

  private Binding<DocumentsViewAdapter> documentsViewAdapter;

  private Binding<SortedDocumentsViewAdapter> sortedDocumentsViewAdapter;

  private Binding<DatabaseImpl> database;

  private Binding<SwipeGestureListener> swipeGestureListener;
  /**
   * Members binding of the superclass, used to inject the fields that FileListingCommonActivity
   * declares into the same activity instance.
   */
  private Binding<FileListingCommonActivity> supertype;

  public DocumentsActivity$$InjectAdapter() {
    // Registers a provide key equal to the class name and a members key with the members/ prefix.
    // The false argument marks the binding as not a singleton, so each call to get builds a new
    // activity.
    super("com.amazon.zico.activity.DocumentsActivity", "members/com.amazon.zico.activity.DocumentsActivity", false, DocumentsActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, or the generic form for Lazy. The activity class
    // is passed as the requester, and this adapter's class loader is used to resolve the binding.
    libraryHeaderView = (Binding<LibraryHeaderView>) linker.requestBinding("com.amazon.zico.view.LibraryHeaderView", DocumentsActivity.class, getClass().getClassLoader());
    smartTabsView = (Binding<SmartTabsView>) linker.requestBinding("com.amazon.zico.view.SmartTabsView", DocumentsActivity.class, getClass().getClassLoader());
    sidePanelView = (Binding<SidePanelView>) linker.requestBinding("com.amazon.zico.view.SidePanelView", DocumentsActivity.class, getClass().getClassLoader());
    ftueInlineView = (Binding<Lazy<FtueInlineView>>) linker.requestBinding("dagger.Lazy<com.amazon.zico.view.FtueInlineView>", DocumentsActivity.class, getClass().getClassLoader());
    ftueFullView = (Binding<Lazy<FtueFullView>>) linker.requestBinding("dagger.Lazy<com.amazon.zico.view.FtueFullView>", DocumentsActivity.class, getClass().getClassLoader());
    ftueUnregisteredView = (Binding<Lazy<FtueUnregisteredView>>) linker.requestBinding("dagger.Lazy<com.amazon.zico.view.FtueUnregisteredView>", DocumentsActivity.class, getClass().getClassLoader());
    libraryController = (Binding<LibraryController>) linker.requestBinding("com.amazon.zico.controller.LibraryController", DocumentsActivity.class, getClass().getClassLoader());
    sidePanelController = (Binding<SidePanelController>) linker.requestBinding("com.amazon.zico.controller.SidePanelController", DocumentsActivity.class, getClass().getClassLoader());
    policyManager = (Binding<PolicyManager>) linker.requestBinding("com.amazon.zico.manager.PolicyManager", DocumentsActivity.class, getClass().getClassLoader());
    settings = (Binding<SettingsManager>) linker.requestBinding("com.amazon.zico.manager.SettingsManager", DocumentsActivity.class, getClass().getClassLoader());
    accountManager = (Binding<UserAccountManager>) linker.requestBinding("com.amazon.zico.manager.UserAccountManager", DocumentsActivity.class, getClass().getClassLoader());
    cloudDriveManager = (Binding<CloudDriveManager>) linker.requestBinding("com.amazon.zico.manager.CloudDriveManager", DocumentsActivity.class, getClass().getClassLoader());
    smartViewAdapter = (Binding<SmartViewAdapter>) linker.requestBinding("com.amazon.zico.viewadapter.SmartViewAdapter", DocumentsActivity.class, getClass().getClassLoader());
    documentsViewAdapter = (Binding<DocumentsViewAdapter>) linker.requestBinding("com.amazon.zico.viewadapter.DocumentsViewAdapter", DocumentsActivity.class, getClass().getClassLoader());
    sortedDocumentsViewAdapter = (Binding<SortedDocumentsViewAdapter>) linker.requestBinding("com.amazon.zico.viewadapter.SortedDocumentsViewAdapter", DocumentsActivity.class, getClass().getClassLoader());
    database = (Binding<DatabaseImpl>) linker.requestBinding("com.amazon.zico.persistence.DatabaseImpl", DocumentsActivity.class, getClass().getClassLoader());
    swipeGestureListener = (Binding<SwipeGestureListener>) linker.requestBinding("com.amazon.zico.util.SwipeGestureListener", DocumentsActivity.class, getClass().getClassLoader());
    // The superclass is requested by its members key with mustHaveInjections set to false, so
    // linking does not require FileListingCommonActivity to declare injected fields of its own.
    supertype = (Binding<FileListingCommonActivity>) linker.requestBinding(
        "members/com.amazon.zico.activity.FileListingCommonActivity", DocumentsActivity.class,
        getClass().getClassLoader(), /* mustHaveInjections */ false, /* library */ true);
  }

  /**
   * Only the members set is filled, because the activity receives nothing through constructor
   * arguments and getBindings stays untouched. All 18 bindings are listed, including supertype, so
   * each one is linked before injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(libraryHeaderView);
    injectMembersBindings.add(smartTabsView);
    injectMembersBindings.add(sidePanelView);
    injectMembersBindings.add(ftueInlineView);
    injectMembersBindings.add(ftueFullView);
    injectMembersBindings.add(ftueUnregisteredView);
    injectMembersBindings.add(libraryController);
    injectMembersBindings.add(sidePanelController);
    injectMembersBindings.add(policyManager);
    injectMembersBindings.add(settings);
    injectMembersBindings.add(accountManager);
    injectMembersBindings.add(cloudDriveManager);
    injectMembersBindings.add(smartViewAdapter);
    injectMembersBindings.add(documentsViewAdapter);
    injectMembersBindings.add(sortedDocumentsViewAdapter);
    injectMembersBindings.add(database);
    injectMembersBindings.add(swipeGestureListener);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DocumentsActivity get() {
    // Uses the no-argument constructor. Every dependency arrives afterwards through field
    // assignment in injectMembers.
    DocumentsActivity result = new DocumentsActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DocumentsActivity object) {
    // Fields are written directly, so they must be non-private and in this package. Each get on a
    // binding yields the value the graph provides for that key; for the FTUE fields that value is
    // the Lazy wrapper.
    object.libraryHeaderView = libraryHeaderView.get();
    object.smartTabsView = smartTabsView.get();
    object.sidePanelView = sidePanelView.get();
    object.ftueInlineView = ftueInlineView.get();
    object.ftueFullView = ftueFullView.get();
    object.ftueUnregisteredView = ftueUnregisteredView.get();
    object.libraryController = libraryController.get();
    object.sidePanelController = sidePanelController.get();
    object.policyManager = policyManager.get();
    object.settings = settings.get();
    object.accountManager = accountManager.get();
    object.cloudDriveManager = cloudDriveManager.get();
    object.smartViewAdapter = smartViewAdapter.get();
    object.documentsViewAdapter = documentsViewAdapter.get();
    object.sortedDocumentsViewAdapter = sortedDocumentsViewAdapter.get();
    object.database = database.get();
    object.swipeGestureListener = swipeGestureListener.get();
    // Superclass fields are injected last, after every DocumentsActivity field has been set.
    supertype.injectMembers(object);
  }
}
