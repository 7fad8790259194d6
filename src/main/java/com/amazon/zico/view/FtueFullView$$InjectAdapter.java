/*
 * Gives Dagger a binding that both creates and injects FtueFullView. get builds the object with
 * its no-argument constructor, then injects the activity and user account manager fields. attach
 * resolves the two dependencies and getDependencies reports them, so attach must come first.
 */
package com.amazon.zico.view;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.manager.UserAccountManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.amazon.zico.view.FtueFullView}.
 */
public final class FtueFullView$$InjectAdapter extends Binding<FtueFullView> implements MembersInjector<FtueFullView>, Provider<FtueFullView> {
  private Binding<AbstractActivity> activity;
  private Binding<UserAccountManager> userAccountManager;

  public FtueFullView$$InjectAdapter() {
    // NOT_SINGLETON fits get, which builds a new FtueFullView on every call, unlike the singleton
    // side panel binding.
    super("com.amazon.zico.view.FtueFullView", "members/com.amazon.zico.view.FtueFullView", NOT_SINGLETON, FtueFullView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    activity = (Binding<AbstractActivity>)linker.requestBinding("com.amazon.zico.activity.AbstractActivity", FtueFullView.class, getClass().getClassLoader());
    userAccountManager = (Binding<UserAccountManager>)linker.requestBinding("com.amazon.zico.manager.UserAccountManager", FtueFullView.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies for bindings/providers
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(activity);
    // Only member bindings are reported, because the constructor takes no arguments.
    injectMembersBindings.add(userAccountManager);
  }

  @Override
  public FtueFullView get() {
    // Construction comes before injection, and the object is not usable until injectMembers has
    // set both fields.
    FtueFullView result = new FtueFullView();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FtueFullView object) {
    object.activity = activity.get();
    object.userAccountManager = userAccountManager.get();
  }
}
