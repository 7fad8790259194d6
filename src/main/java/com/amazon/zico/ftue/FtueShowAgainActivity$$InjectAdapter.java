/*
 * Builds and fills FtueShowAgainActivity instances for the Dagger object graph. attach looks up
 * one binding per injected field plus one for the AbstractActivity members. getDependencies
 * reports all of them as member-injection dependencies. get creates the activity with its
 * no-argument constructor and then calls injectMembers. attach must run before get or
 * injectMembers, because those read the bindings it stores, and each get returns a new instance
 * since the binding is declared not singleton.
 */
package com.amazon.zico.ftue;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.controller.SidePanelController;
import com.amazon.zico.view.FtueFullView;
import com.amazon.zico.view.SidePanelView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FtueShowAgainActivity$$InjectAdapter extends Binding<FtueShowAgainActivity>
    implements MembersInjector<FtueShowAgainActivity>, Provider<FtueShowAgainActivity> {
  /**
   * Bindings for the three injected fields, null until attach fills them.
   */
  private Binding<SidePanelView> sidePanelView;
  private Binding<SidePanelController> sidePanelController;
  private Binding<FtueFullView> ftueFullView;
  /**
   * Binding that injects the members declared by AbstractActivity, applied after this class's own
   * fields.
   */
  private Binding<AbstractActivity> supertype;

  public FtueShowAgainActivity$$InjectAdapter() {
    super("com.amazon.zico.ftue.FtueShowAgainActivity", "members/com.amazon.zico.ftue.FtueShowAgainActivity", NOT_SINGLETON, FtueShowAgainActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    sidePanelView = (Binding<SidePanelView>)linker.requestBinding("com.amazon.zico.view.SidePanelView", FtueShowAgainActivity.class, getClass().getClassLoader());
    sidePanelController = (Binding<SidePanelController>)linker.requestBinding("com.amazon.zico.controller.SidePanelController", FtueShowAgainActivity.class, getClass().getClassLoader());
    ftueFullView = (Binding<FtueFullView>)linker.requestBinding("com.amazon.zico.view.FtueFullView", FtueShowAgainActivity.class, getClass().getClassLoader());
    supertype = (Binding<AbstractActivity>)linker.requestBinding("members/com.amazon.zico.activity.AbstractActivity", FtueShowAgainActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // No constructor dependencies exist here, so getBindings stays empty and every binding is
    // listed as a member dependency.
    injectMembersBindings.add(sidePanelView);
    injectMembersBindings.add(sidePanelController);
    injectMembersBindings.add(ftueFullView);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FtueShowAgainActivity get() {
    FtueShowAgainActivity result = new FtueShowAgainActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FtueShowAgainActivity object) {
    // Fields are set straight from each binding's get, and the superclass members are injected
    // last.
    object.sidePanelView = sidePanelView.get();
    object.sidePanelController = sidePanelController.get();
    object.ftueFullView = ftueFullView.get();
    supertype.injectMembers(object);
  }

}
