/*
 * Supplies FtueActivity instances to the Dagger graph and injects its three view and controller
 * fields plus every field its AbstractActivity base declares. attach must run before get or
 * injectMembers, because both read the bindings it resolves. injectMembers sets this class's own
 * fields and then hands the same object to the supertype binding.
 */
package com.amazon.zico.ftue;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.controller.SidePanelController;
import com.amazon.zico.view.FtueTopicView;
import com.amazon.zico.view.SidePanelView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FtueActivity$$InjectAdapter extends Binding<FtueActivity> implements MembersInjector<FtueActivity>, Provider<FtueActivity> {
  private Binding<FtueTopicView> ftueTopicView;
  private Binding<SidePanelController> sidePanelController;
  private Binding<SidePanelView> sidePanelView;
  private Binding<AbstractActivity> supertype;

  public FtueActivity$$InjectAdapter() {
    super("com.amazon.zico.ftue.FtueActivity", "members/com.amazon.zico.ftue.FtueActivity", false, FtueActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    sidePanelView = (Binding<SidePanelView>) linker.requestBinding("com.amazon.zico.view.SidePanelView", FtueActivity.class, getClass().getClassLoader());
    ftueTopicView = (Binding<FtueTopicView>) linker.requestBinding("com.amazon.zico.view.FtueTopicView", FtueActivity.class, getClass().getClassLoader());
    sidePanelController = (Binding<SidePanelController>) linker.requestBinding("com.amazon.zico.controller.SidePanelController", FtueActivity.class, getClass().getClassLoader());
    // Requested by the members key only, so it injects AbstractActivity's fields into an existing
    // object rather than creating one. The trailing flags mark it as not required to have
    // injections and as a library binding.
    supertype = (Binding<AbstractActivity>) linker.requestBinding("members/com.amazon.zico.activity.AbstractActivity", FtueActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(sidePanelView);
    injectMembersBindings.add(ftueTopicView);
    injectMembersBindings.add(sidePanelController);
    // The supertype is listed with the field bindings so the graph also checks that the base
    // class's dependencies resolve.
    injectMembersBindings.add(supertype);
  }

  @Override
  public FtueActivity get() {
    FtueActivity result = new FtueActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FtueActivity object) {
    object.sidePanelView = sidePanelView.get();
    object.ftueTopicView = ftueTopicView.get();
    object.sidePanelController = sidePanelController.get();
    supertype.injectMembers(object);
  }

}
