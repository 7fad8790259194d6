/*
 * Registers FireOS4ServiceModule with the graph; it contributes no bindings and no injection
 * targets of its own and only pulls in LegacyServiceModule, so it has no getBindings override.
 */
package com.amazon.zico.module;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for FireOS4ServiceModule.
 */
public final class FireOS4ServiceModule$$ModuleAdapter extends ModuleAdapter<FireOS4ServiceModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
      LegacyServiceModule.class,
  };

  public FireOS4ServiceModule$$ModuleAdapter() {
    super(FireOS4ServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public FireOS4ServiceModule newModule() {
    return new FireOS4ServiceModule();
  }
}
