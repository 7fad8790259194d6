/*
 * Dagger binding for TabletFtueTopicView, which has no injected fields of its own. attach requests
 * the members binding of BaseFtueTopicView, and injectMembers hands the object to it so the
 * inherited fields are set. get builds the view with its no-argument constructor and injects it.
 * attach must run before either, since supertype starts null.
 */
package com.amazon.zico.view;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.amazon.zico.view.TabletFtueTopicView}
 */
public final class TabletFtueTopicView$$InjectAdapter extends Binding<TabletFtueTopicView>
    implements MembersInjector<TabletFtueTopicView>
    , Provider<TabletFtueTopicView> {
  private Binding<BaseFtueTopicView> supertype;
  public TabletFtueTopicView$$InjectAdapter() {
    super("com.amazon.zico.view.TabletFtueTopicView",
        "members/com.amazon.zico.view.TabletFtueTopicView",
        false,
        TabletFtueTopicView.class);
  }
  @Override
  public void attach(Linker linker) {
    // The members/ key asks for the superclass's field injector rather than for a provider of
    // BaseFtueTopicView instances.
    supertype = (Binding<BaseFtueTopicView>)linker.requestBinding("members/com.amazon.zico.view.BaseFtueTopicView", TabletFtueTopicView.class, getClass().getClassLoader(), false, true);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }
  @Override
  public TabletFtueTopicView get() {
    TabletFtueTopicView result = new TabletFtueTopicView();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(TabletFtueTopicView object) {
    supertype.injectMembers(object);
  }
}
