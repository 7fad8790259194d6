/*
 * Dagger binding for SidePanelController. attach resolves the SidePanelView binding and the
 * members binding for DomainController. get builds the controller with its no-argument
 * constructor, and injectMembers sets sidePanelView before injecting the inherited members. attach
 * must run before get or injectMembers.
 */
package com.amazon.zico.controller;

import com.amazon.zico.view.SidePanelView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SidePanelController$$InjectAdapter extends Binding<SidePanelController> implements Provider<SidePanelController>, MembersInjector<SidePanelController> {
  private Binding<SidePanelView> sidePanelView;
  private Binding<DomainController> supertype;

  public SidePanelController$$InjectAdapter() {
    // IS_SINGLETON marks this binding as a singleton, in line with the class's @Singleton
    // annotation, so the graph shares one controller instead of building one per request.
    super("com.amazon.zico.controller.SidePanelController", "members/com.amazon.zico.controller.SidePanelController", IS_SINGLETON, SidePanelController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    sidePanelView = (Binding<SidePanelView>) linker.requestBinding("com.amazon.zico.view.SidePanelView", SidePanelController.class, getClass().getClassLoader());
    supertype = (Binding<DomainController>) linker.requestBinding("members/com.amazon.zico.controller.DomainController", SidePanelController.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather a complete list of the transitive dependencies
   * of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are members-injection ones, so getBindings stays empty.
    injectMembersBindings.add(sidePanelView);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SidePanelController get() {
    SidePanelController result = new SidePanelController();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SidePanelController object) {
    object.sidePanelView = sidePanelView.get();
    supertype.injectMembers(object);
  }
}
