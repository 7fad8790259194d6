/*
 * Registers LegacyServiceModule with the graph: three service classes as members-injection targets
 * and ServiceModule as an include, with no provides bindings of its own. The no-arg newModule lets
 * the graph instantiate the module itself.
 */
package com.amazon.zico.module;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for LegacyServiceModule.
 */
public final class LegacyServiceModule$$ModuleAdapter extends ModuleAdapter<LegacyServiceModule> {
  private static final String[] INJECTS = { "members/com.amazon.zico.service.DocumentsUpdaterService", "members/com.amazon.zico.service.LocalFileObserverService", "members/com.amazon.zico.service.UploadService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
      ServiceModule.class,
  };

  public LegacyServiceModule$$ModuleAdapter() {
    super(LegacyServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override public LegacyServiceModule newModule() {
    return new LegacyServiceModule();
  }
}
