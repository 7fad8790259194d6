/*
 * Dagger binding for FtueUnregisteredView, whose one dependency is the activity. attach requests
 * the activity binding, getDependencies lists it for member injection, and injectMembers assigns
 * its value to the view's activity field. get builds the view with the no-argument constructor and
 * then injects it. attach must come first, since the activity binding is null until it runs.
 */
package com.amazon.zico.view;

import com.amazon.zico.activity.AbstractActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.amazon.zico.view.FtueUnregisteredView}
 */
public final class FtueUnregisteredView$$InjectAdapter extends Binding<FtueUnregisteredView>
    implements MembersInjector<FtueUnregisteredView>
    , Provider<FtueUnregisteredView> {
  private Binding<AbstractActivity> activity;
  public FtueUnregisteredView$$InjectAdapter() {
    // With false for the singleton flag, get returns a new view on each call.
    super("com.amazon.zico.view.FtueUnregisteredView",
        "members/com.amazon.zico.view.FtueUnregisteredView",
        false,
        FtueUnregisteredView.class);
  }
  @Override
  public void attach(Linker linker) {
    activity = (Binding<AbstractActivity>)linker.requestBinding("com.amazon.zico.activity.AbstractActivity", FtueUnregisteredView.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(activity);
  }
  @Override
  public FtueUnregisteredView get() {
    FtueUnregisteredView result = new FtueUnregisteredView();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(FtueUnregisteredView object) {
    object.activity = activity.get();
  }
}
