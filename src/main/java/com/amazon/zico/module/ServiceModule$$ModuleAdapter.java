/*
 * Describes ServiceModule to Dagger's ModuleAdapter: no entry points, static injections or
 * includes, and the unlabeled fourth argument is overrides, set false, so this module's bindings
 * can't replace those of other modules.
 */
package com.amazon.zico.module;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for ServiceModule.
 */
public final class ServiceModule$$ModuleAdapter extends ModuleAdapter<ServiceModule> {
  /**
   * Empty; the service entry points come from LegacyServiceModule.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ServiceModule$$ModuleAdapter() {
    // complete is false and library is true, as in the annotation. There are no bindings, so
    // getBindings is not overridden, and there is no newModule(): AbstractService always passes
    // an instance.
    super(ServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false /* complete */, true /* library */);
  }
}
