/*
 * Dagger 1 binding that constructs CmsMenuAdapter and injects its Context and five action fields.
 * attach requests each binding by key, and getDependencies reports all six as members-injection
 * dependencies. get creates an instance with the no-argument constructor and then runs
 * injectMembers. The actions are requested as dagger.Lazy wrappers, so injecting them does not
 * construct any action; each one is built when the adapter first calls get on its wrapper.
 */
package com.amazon.zico.adapter;

import android.content.Context;

import com.amazon.zico.action.ShowCollectionsAction;
import com.amazon.zico.action.ShowFtueAgainAction;
import com.amazon.zico.action.ShowHelpAction;
import com.amazon.zico.action.ShowLibraryAction;
import com.amazon.zico.action.ShowSettingsAction;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation which injects
 * dependencies into the member fields and provides injected instances
 * of {@link com.amazon.zico.adapter.CmsMenuAdapter} class.
 */
public final class CmsMenuAdapter$$InjectAdapter extends Binding<CmsMenuAdapter> implements MembersInjector<CmsMenuAdapter>, Provider<CmsMenuAdapter> {
  private Binding<Context> context;
  /**
   * This and the four fields below bind the Lazy wrapper rather than the action itself, which is
   * why their keys name dagger.Lazy.
   */
  private Binding<Lazy<ShowLibraryAction>> showLibraryAction;
  private Binding<Lazy<ShowCollectionsAction>> showCollectionsAction;
  private Binding<Lazy<ShowSettingsAction>> showSettingsAction;
  private Binding<Lazy<ShowFtueAgainAction>> showFtueAgainAction;
  private Binding<Lazy<ShowHelpAction>> showHelpAction;

  public CmsMenuAdapter$$InjectAdapter() {
    // The false argument marks this binding as not a singleton, so each get call builds a new menu
    // adapter.
    super("com.amazon.zico.adapter.CmsMenuAdapter", "members/com.amazon.zico.adapter.CmsMenuAdapter", false, CmsMenuAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    // The qualifier prefix in the key selects the Context bound under ForApplication.
    context = (Binding<Context>) linker.requestBinding("@com.amazon.zico.app.ForApplication()/android.content.Context", CmsMenuAdapter.class, getClass().getClassLoader());
    showLibraryAction = (Binding<Lazy<ShowLibraryAction>>) linker.requestBinding("dagger.Lazy<com.amazon.zico.action.ShowLibraryAction>", CmsMenuAdapter.class, getClass().getClassLoader());
    showCollectionsAction = (Binding<Lazy<ShowCollectionsAction>>) linker.requestBinding("dagger.Lazy<com.amazon.zico.action.ShowCollectionsAction>", CmsMenuAdapter.class, getClass().getClassLoader());
    showSettingsAction = (Binding<Lazy<ShowSettingsAction>>) linker.requestBinding("dagger.Lazy<com.amazon.zico.action.ShowSettingsAction>", CmsMenuAdapter.class, getClass().getClassLoader());
    showFtueAgainAction = (Binding<Lazy<ShowFtueAgainAction>>) linker.requestBinding("dagger.Lazy<com.amazon.zico.action.ShowFtueAgainAction>", CmsMenuAdapter.class, getClass().getClassLoader());
    showHelpAction = (Binding<Lazy<ShowHelpAction>>) linker.requestBinding("dagger.Lazy<com.amazon.zico.action.ShowHelpAction>", CmsMenuAdapter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(context);
    injectMembersBindings.add(showLibraryAction);
    injectMembersBindings.add(showCollectionsAction);
    injectMembersBindings.add(showSettingsAction);
    injectMembersBindings.add(showFtueAgainAction);
    injectMembersBindings.add(showHelpAction);
  }

  @Override
  public CmsMenuAdapter get() {
    CmsMenuAdapter result = new CmsMenuAdapter();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CmsMenuAdapter object) {
    // All six bindings must be attached first. For the action fields this assigns only Lazy
    // wrappers, and no action is constructed here.
    object.context = context.get();
    object.showLibraryAction = showLibraryAction.get();
    object.showCollectionsAction = showCollectionsAction.get();
    object.showSettingsAction = showSettingsAction.get();
    object.showFtueAgainAction = showFtueAgainAction.get();
    object.showHelpAction = showHelpAction.get();
  }
}
