/*
 * Dagger binding that builds DocsDownloadManagerImpl. attach must run first: it resolves the
 * application-qualified Context binding and the CloudDriveManager binding through the linker.
 * getDependencies reports both so the graph can validate them, and get then constructs a new
 * instance from the two resolved values.
 */
package com.amazon.zico.manager;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Auto-generated from @Inject constructor, used by dagger
 */
public final class DocsDownloadManagerImpl$$InjectAdapter extends Binding<DocsDownloadManagerImpl> implements Provider<DocsDownloadManagerImpl> {
  private Binding<Context> context;
  private Binding<CloudDriveManager> cloudDriveManager;

  public DocsDownloadManagerImpl$$InjectAdapter() {
    super("com.amazon.zico.manager.DocsDownloadManagerImpl", "members/com.amazon.zico.manager.DocsDownloadManagerImpl", true, DocsDownloadManagerImpl.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key carries the ForApplication qualifier, so only a Context bound under that qualifier
    // satisfies it.
    context = (Binding<Context>) linker.requestBinding("@com.amazon.zico.app.ForApplication()/android.content.Context", DocsDownloadManagerImpl.class, getClass().getClassLoader());
    cloudDriveManager = (Binding<CloudDriveManager>) linker.requestBinding("com.amazon.zico.manager.CloudDriveManager", DocsDownloadManagerImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(cloudDriveManager);
  }

  @Override
  public DocsDownloadManagerImpl get() {
    DocsDownloadManagerImpl result = new DocsDownloadManagerImpl(context.get(), cloudDriveManager.get());
    return result;
  }

}
