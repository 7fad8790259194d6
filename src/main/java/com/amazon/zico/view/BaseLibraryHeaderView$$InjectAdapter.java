package com.amazon.zico.view;

import com.amazon.zico.activity.AbstractActivity;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<BaseLibraryHeaderView>} implementation which satisfies JIT bindings for
 * {@link com.amazon.zico.view.BaseLibraryHeaderView}.
 */
public final class BaseLibraryHeaderView$$InjectAdapter extends Binding<BaseLibraryHeaderView>
    implements MembersInjector<BaseLibraryHeaderView> {
  private Binding<AbstractActivity> activity;

  private Binding<Bus> bus;

  public BaseLibraryHeaderView$$InjectAdapter() {
    // There is no provide key because the class is abstract. This adapter only injects members
    // into subclass instances.
    super(null, "members/com.amazon.zico.view.BaseLibraryHeaderView", false, BaseLibraryHeaderView.class);
  }

  /**
   * {@inheritDoc}
   * <p/>
   * This method is invoked by {@code Linker.requestBinding} or
   * {@code Linker.requestJitBinding} during its attach phase, which is the only
   * phase where such operations are allowed. In this phase, a class should request
   * all the bindings it will need to instantiate and inject instances.
   */
  @Override
  public void attach(Linker linker) {
    // Both bindings are requested during attach, so the graph must bind AbstractActivity and Bus.
    activity = (Binding<AbstractActivity>) linker.requestBinding("com.amazon.zico.activity.AbstractActivity", BaseLibraryHeaderView.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", BaseLibraryHeaderView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(activity);
    // Both fields are members-injection dependencies, not constructor ones.
    injectMembersBindings.add(bus);
  }

  @Override
  public void injectMembers(BaseLibraryHeaderView object) {
    // The fields are assigned directly, so they must stay visible within the package.
    object.activity = activity.get();
    object.bus = bus.get();
  }

}
