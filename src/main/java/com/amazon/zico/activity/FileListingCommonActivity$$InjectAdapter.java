package com.amazon.zico.activity;

import com.amazon.zico.action.UploadAction;
import com.amazon.zico.manager.DemoModeManager;
import com.amazon.zico.manager.DocsDownloadManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<FileListingCommonActivity>} implementation which satisfies dependencies of
 * instances of {@code FileListingCommonActivity}.
 */
public final class FileListingCommonActivity$$InjectAdapter extends Binding<FileListingCommonActivity>
    implements
        MembersInjector<FileListingCommonActivity> {
  private Binding<UploadAction> uploadAction;

  private Binding<DocsDownloadManager> downloadManager;

  private Binding<DemoModeManager> demoManager;

  private Binding<KillableActivity> supertype;

  /**
   * Creates a binding for {@code FileListingCommonActivity} with an unspecified name.
   */
  public FileListingCommonActivity$$InjectAdapter() {
    // Members-only binding: it has no provider key, and it is not a singleton.
    super(null, "members/com.amazon.zico.activity.FileListingCommonActivity", NOT_SINGLETON, FileListingCommonActivity.class);
  }

  /**
   * Links this binding implementation to its dependencies. A class cannot be instantiated until 
   * its dependencies are injected, and this only occurs after linking has been completed 
   * successfully.
   *
   * @param linker used to request bindings from this binding's dependency graph.
   */
  
  @Override public void attach(Linker linker) {
    // Each key is the fully qualified type of an @Inject field. A new injected field needs a
    // binding requested here, added in getDependencies, and set in injectMembers.
    uploadAction = (Binding<UploadAction>)linker.requestBinding("com.amazon.zico.action.UploadAction", FileListingCommonActivity.class, getClass().getClassLoader());
    downloadManager = (Binding<DocsDownloadManager>)linker.requestBinding("com.amazon.zico.manager.DocsDownloadManager", FileListingCommonActivity.class, getClass().getClassLoader());
    demoManager = (Binding<DemoModeManager>)linker.requestBinding("com.amazon.zico.manager.DemoModeManager", FileListingCommonActivity.class, getClass().getClassLoader());
    // The supertype uses a members/ key so the fields KillableActivity injects are filled as well.
    supertype = (Binding<KillableActivity>)linker.requestBinding("members/com.amazon.zico.activity.KillableActivity", FileListingCommonActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds to {@code getBindings} the set of this binding's dependencies, and adds to {@code
   * injectMembersBindings} the set of this binding's members injections. You must override this
   * method if a binding's instances need to be injected. This method should be overridden by
   * generated code and shouldn't be overridden by regular code.
   *
   * @param getBindings set into which non-injected dependencies (such as lazy bindings and
   *     providers) are added. These bindings are not linked and their linker will not be called.
   * @param injectMembersBindings set into which field and method injection bindings are added.
   *     These bindings will be linked and will have their linker called. This is appropriate for
   *     injections that must always be performed on the instance.
   */
  
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(uploadAction);
    injectMembersBindings.add(downloadManager);
    injectMembersBindings.add(demoManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects members onto {@code object}. This should set each of the instance fields that were
   * injected in the constructor, and invoke each of the method injections. All fields and methods 
   * must be injected even if this binding has no dependencies (in order to satisfy injection
   * dependencies of subclasses).
   */
  
  @Override public void injectMembers(FileListingCommonActivity object) {
    object.uploadAction = uploadAction.get();
    object.downloadManager = downloadManager.get();
    object.demoManager = demoManager.get();
    // This class's fields are set first, then the supertype binding injects its own members onto
    // the same object.
    supertype.injectMembers(object);
  }

}
