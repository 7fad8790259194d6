/*
 * Wires an FtueInlineView for Dagger. attach looks up bindings for the activity and the settings
 * manager, and getDependencies reports both as member-injection dependencies. get or injectMembers
 * then copies their current values into the view's package-private fields. attach must run before
 * get or injectMembers, because both binding fields stay null until then.
 */
package com.amazon.zico.view;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.manager.SettingsManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.amazon.zico.view.FtueInlineView}
 */
public final class FtueInlineView$$InjectAdapter extends Binding<FtueInlineView>
    implements MembersInjector<FtueInlineView>
    , Provider<FtueInlineView> {
  private Binding<AbstractActivity> activity;
  private Binding<SettingsManager> settingsManager;
  public FtueInlineView$$InjectAdapter() {
    // The false singleton flag matches the unscoped view, and get below builds and injects a new
    // instance on every call.
    super("com.amazon.zico.view.FtueInlineView",
        "members/com.amazon.zico.view.FtueInlineView",
        false,
        FtueInlineView.class);
  }
  @Override
  public void attach(Linker linker) {
    activity = (Binding<AbstractActivity>)linker.requestBinding("com.amazon.zico.activity.AbstractActivity", FtueInlineView.class, getClass().getClassLoader());
    settingsManager = (Binding<SettingsManager>)linker.requestBinding("com.amazon.zico.manager.SettingsManager", FtueInlineView.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the injection set is filled, because the view is built with its no-argument constructor
    // and needs nothing to construct it.
    injectMembersBindings.add(activity);
    injectMembersBindings.add(settingsManager);
  }
  @Override
  public FtueInlineView get() {
    FtueInlineView result = new FtueInlineView();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(FtueInlineView object) {
    object.activity = activity.get();
    object.settingsManager = settingsManager.get();
  }
}
