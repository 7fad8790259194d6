/*
 * Registers FireOS4ApplicationModule with the Dagger 1 object graph. The adapter records the
 * members-injection key the module serves, the module it includes and its complete and library
 * flags. It also supplies one binding that maps TraceUtil to StandardTraceUtil. During linking,
 * attach fetches the StandardTraceUtil binding and getDependencies reports it for validation. Each
 * later get passes a freshly resolved instance to the module's provideTraceUtil.
 */
package com.amazon.zico.module;

import com.amazon.zico.util.StandardTraceUtil;
import com.amazon.zico.util.TraceUtil;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for FireOS4ApplicationModule.
 */
public final class FireOS4ApplicationModule$$ModuleAdapter extends ModuleAdapter<FireOS4ApplicationModule> {
  /**
   * The members/ prefix marks a field-injection target, here ZicoApplication; the rest of the
   * string must equal the class's fully qualified name.
   */
  private static final String[] INJECTS = { "members/com.amazon.zico.app.ZicoApplication", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
      LegacyApplicationModule.class,
  };

  public FireOS4ApplicationModule$$ModuleAdapter() {
    // Arguments in order are module class, injects keys, static injections, overrides=false,
    // includes, complete=true and library=false, matching the @Module annotation.
    super(FireOS4ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public FireOS4ApplicationModule newModule() {
    return new FireOS4ApplicationModule();
  }

  @Override public void getBindings(BindingsGroup map, FireOS4ApplicationModule module) {
    map.contributeProvidesBinding("com.amazon.zico.util.TraceUtil", new ProvideTraceUtilProvidesAdapter(module));
  }

  /**
   * A {@code @Provides} method's binding.
   */
  public static final class ProvideTraceUtilProvidesAdapter extends ProvidesBinding<TraceUtil> implements Provider<TraceUtil> {
    private final FireOS4ApplicationModule module;
    private Binding<StandardTraceUtil> impl;

    public ProvideTraceUtilProvidesAdapter(FireOS4ApplicationModule module) {
      super("com.amazon.zico.util.TraceUtil", false, "com.amazon.zico.module.FireOS4ApplicationModule", "provideTraceUtil");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      impl = (Binding<StandardTraceUtil>) linker.requestBinding("com.amazon.zico.util.StandardTraceUtil", FireOS4ApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(impl);
    }

    @Override public TraceUtil get() {
      return module.provideTraceUtil(impl.get());
    }
  }
}
