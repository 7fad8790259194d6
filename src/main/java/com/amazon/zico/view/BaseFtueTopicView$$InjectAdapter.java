package com.amazon.zico.view;

import com.amazon.zico.activity.AbstractActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<BaseFtueTopicView>} implementation which satisfies JIT bindings for
 * {@link com.amazon.zico.view.BaseFtueTopicView}.
 */
public final class BaseFtueTopicView$$InjectAdapter extends Binding<BaseFtueTopicView>
    implements MembersInjector<BaseFtueTopicView>, Provider<BaseFtueTopicView> {
  private Binding<AbstractActivity> activity;

  public BaseFtueTopicView$$InjectAdapter() {
    // The provide key is the class name and the members key is the class name with a "members/"
    // prefix. False means not a singleton, so each get builds a new instance.
    super("com.amazon.zico.view.BaseFtueTopicView", "members/com.amazon.zico.view.BaseFtueTopicView", false, BaseFtueTopicView.class);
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
    // Resolved once during attach. The graph must bind AbstractActivity.
    activity = (Binding<AbstractActivity>) linker.requestBinding("com.amazon.zico.activity.AbstractActivity", BaseFtueTopicView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The activity is listed as a members-injection dependency because it is set on a field, not
    // passed to a constructor.
    injectMembersBindings.add(activity);
  }

  @Override
  public BaseFtueTopicView get() {
    // Constructs with the public no-arg constructor, then fills the injected field.
    BaseFtueTopicView result = new BaseFtueTopicView();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BaseFtueTopicView object) {
    object.activity = activity.get();
  }

}
