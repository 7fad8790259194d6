/*
 * Creates and injects the single DemoModeManager in the Dagger graph. The same qualified
 * application Context is requested twice: one binding feeds the constructor, and the other sets
 * the context field in injectMembers. get builds the instance and then injects the field and the
 * AbstractManager members, so attach must have run before either.
 */
package com.amazon.zico.manager;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DemoModeManager$$InjectAdapter extends Binding<DemoModeManager>
    implements MembersInjector<DemoModeManager>, Provider<DemoModeManager> {
  private Binding<Context> constructorContext;
  private Binding<Context> fieldContext;
  private Binding<AbstractManager> supertype;

  public DemoModeManager$$InjectAdapter() {
    super("com.amazon.zico.manager.DemoModeManager", "members/com.amazon.zico.manager.DemoModeManager", IS_SINGLETON, DemoModeManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    constructorContext = (Binding<Context>)linker.requestBinding("@com.amazon.zico.app.ForApplication()/android.content.Context", DemoModeManager.class, getClass().getClassLoader());
    // A separate binding for the field keeps constructor and member dependencies apart, matching
    // the split in getDependencies.
    fieldContext = (Binding<Context>)linker.requestBinding("@com.amazon.zico.app.ForApplication()/android.content.Context", DemoModeManager.class, getClass().getClassLoader());
    supertype = (Binding<AbstractManager>)linker.requestBinding("members/com.amazon.zico.manager.AbstractManager", DemoModeManager.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(constructorContext);
    injectMembersBindings.add(fieldContext);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DemoModeManager get() {
    DemoModeManager result = new DemoModeManager(constructorContext.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DemoModeManager object) {
    // This assignment is what makes the context field usable, because the constructor argument is
    // used only to build the DemoManager.
    object.context = fieldContext.get();
    supertype.injectMembers(object);
  }

}
