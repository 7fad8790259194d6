/*
 * Registers ActivityModule's five provider methods with the object graph. getBindings builds one
 * binding per method, each holding the same module instance, and contributes it under the string
 * key that consumers of that type look up. Each binding's get() forwards straight to the matching
 * module method, so the module holds all the construction logic. Every binding here passes true
 * for singleton, which mirrors @Singleton on every ActivityModule method, so the graph calls each
 * method at most once per graph.
 */
package com.amazon.zico.module;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.manager.PolicyManager;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Registers the bindings of the {@code @Provides} methods of ActivityModule, keyed by their
 * type strings.
 */
public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  /**
   * Members-injection keys, marked by the members/ prefix, for the two classes listed in the
   * module's injects attribute; they let the graph inject the fields of SettingsActivity and
   * SettingsFragment instances that it did not construct.
   */
  private static final String[] INJECTS = { "members/com.amazon.zico.activity.SettingsActivity", "members/com.amazon.zico.fragment.SettingsFragment", };
  private static final Class<?>[] STATIC_INJECTIONS = {} ;
  private static final Class<?>[] INCLUDES = {  };

  public ActivityModule$$ModuleAdapter() {
    // The trailing flags repeat complete = false and library = true from the @Module annotation;
    // the false before INCLUDES is the overrides flag, which matches the annotation default.
    super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false /* complete */, true /* library */);
  }

  @Override
  public void getBindings(BindingsGroup map, ActivityModule module) {
    // Keys are the type's full name with no qualifier, so this Context binding resolves to the
    // activity and stays separate from ApplicationModule's ForApplication-qualified Context key.
    map.contributeProvidesBinding("com.amazon.zico.activity.AbstractActivity", new ProvideAbstractActivityProvidesAdapter(module));
    map.contributeProvidesBinding("android.app.Activity", new ProvideActivityProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.view.LayoutInflater", new ProvideLayoutInflaterProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.zico.manager.PolicyManager", new ProvidePolicyManagerProvidesAdapter(module));
  }

  /**
   * A {@code Binding<PolicyManager>} used to inject the {@code PolicyManager} elements in the {@code ActivityModule}.
   */
  public static final class ProvidePolicyManagerProvidesAdapter extends ProvidesBinding<PolicyManager>
      implements Provider<PolicyManager> {
    private final ActivityModule module;

    public ProvidePolicyManagerProvidesAdapter(ActivityModule module) {
      // The true argument marks the binding singleton, matching @Singleton on
      // providePolicyManager; the module class name and method name identify where the binding
      // comes from.
      super("com.amazon.zico.manager.PolicyManager", true, "com.amazon.zico.module.ActivityModule", "providePolicyManager");
      this.module = module;
      // Library mode, matching library = true, so this binding is not reported if nothing in the
      // graph uses it.
      setLibrary(true);
    }

    @Override
    public PolicyManager get() {
      // Each call builds a fresh PolicyManager around the activity; the singleton flag is what
      // keeps it to one per graph.
      return module.providePolicyManager();
    }
  }

  /**
   * A {@code Binding<LayoutInflater>} used to inject the {@code LayoutInflater} elements in the {@code ActivityModule}.
   */
  public static final class ProvideLayoutInflaterProvidesAdapter extends ProvidesBinding<LayoutInflater>
      implements Provider<LayoutInflater> {
    private final ActivityModule module;

    public ProvideLayoutInflaterProvidesAdapter(ActivityModule module) {
      super("android.view.LayoutInflater", true, "com.amazon.zico.module.ActivityModule", "provideLayoutInflater");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public LayoutInflater get() {
      return module.provideLayoutInflater();
    }
  }

  /**
   * A {@code Binding<Context>} used to inject the {@code Context} elements in the {@code ActivityModule}.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final ActivityModule module;

    public ProvideContextProvidesAdapter(ActivityModule module) {
      super("android.content.Context", true, "com.amazon.zico.module.ActivityModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }
  }

  /**
   * A {@code Binding<Activity>} used to inject the {@code Activity} elements in the {@code ActivityModule}.
   */
  public static final class ProvideActivityProvidesAdapter extends ProvidesBinding<Activity>
      implements Provider<Activity> {
    private final ActivityModule module;

    public ProvideActivityProvidesAdapter(ActivityModule module) {
      super("android.app.Activity", true, "com.amazon.zico.module.ActivityModule", "provideActivity");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Activity get() {
      return module.provideActivity();
    }
  }

  /**
   * A {@code Binding<AbstractActivity>} used to inject the {@code AbstractActivity} elements in the {@code ActivityModule}.
   */
  public static final class ProvideAbstractActivityProvidesAdapter extends ProvidesBinding<AbstractActivity>
      implements Provider<AbstractActivity> {
    private final ActivityModule module;

    public ProvideAbstractActivityProvidesAdapter(ActivityModule module) {
      super("com.amazon.zico.activity.AbstractActivity", true, "com.amazon.zico.module.ActivityModule", "provideAbstractActivity");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AbstractActivity get() {
      return module.provideAbstractActivity();
    }
  }
}
