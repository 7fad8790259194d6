/*
 * Creates and injects the single CloudDocsModificationTracker in the Dagger graph. attach looks up
 * the qualified context, a lazy download manager and the AbstractManager members. get passes the
 * context to the constructor, then injectMembers sets the lazy field and the superclass members.
 * attach must run before get or injectMembers, which read the stored bindings.
 */
package com.amazon.zico.manager;

import android.content.Context;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CloudDocsModificationTracker$$InjectAdapter extends Binding<CloudDocsModificationTracker>
    implements MembersInjector<CloudDocsModificationTracker>, Provider<CloudDocsModificationTracker> {
  private Binding<Context> context;
  private Binding<Lazy<DocsDownloadManager>> downloadManager;
  private Binding<AbstractManager> supertype;

  public CloudDocsModificationTracker$$InjectAdapter() {
    super("com.amazon.zico.manager.CloudDocsModificationTracker", "members/com.amazon.zico.manager.CloudDocsModificationTracker", IS_SINGLETON, CloudDocsModificationTracker.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The context key carries the ForApplication qualifier, so only a Context bound under that
    // qualifier satisfies it.
    context = (Binding<Context>)linker.requestBinding("@com.amazon.zico.app.ForApplication()/android.content.Context", CloudDocsModificationTracker.class, getClass().getClassLoader());
    // Requesting the Lazy wrapper defers creating the download manager until the tracker first
    // calls get on it.
    downloadManager = (Binding<Lazy<DocsDownloadManager>>)linker.requestBinding("dagger.Lazy<com.amazon.zico.manager.DocsDownloadManager>", CloudDocsModificationTracker.class, getClass().getClassLoader());
    supertype = (Binding<AbstractManager>)linker.requestBinding("members/com.amazon.zico.manager.AbstractManager", CloudDocsModificationTracker.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The context is a constructor argument, so it is listed with getBindings, while the field and
    // superclass bindings are member dependencies.
    getBindings.add(context);
    injectMembersBindings.add(downloadManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CloudDocsModificationTracker get() {
    CloudDocsModificationTracker result = new CloudDocsModificationTracker(context.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CloudDocsModificationTracker object) {
    object.downloadManager = downloadManager.get();
    supertype.injectMembers(object);
  }

}
