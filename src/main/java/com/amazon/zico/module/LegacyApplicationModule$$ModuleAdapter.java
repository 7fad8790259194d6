/*
 * Registers LegacyApplicationModule with the Dagger 1 graph: six members-injection keys,
 * ApplicationModule as an include, and four provides bindings that each map an interface key to a
 * concrete implementation. Every binding follows the same cycle: attach requests the
 * implementation's binding from the Linker and getDependencies reports it for validation. get then
 * hands the resolved instance to the matching module method, which returns it unchanged. All four
 * are constructed with singleton=true, matching @Singleton on the module methods.
 */
package com.amazon.zico.module;

import com.amazon.zico.manager.CdsManager;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.manager.DocsDownloadManagerImpl;
import com.amazon.zico.manager.UserAccountManager;
import com.amazon.zico.manager.UserAccountManagerImpl;
import com.amazon.zico.persistence.Database;
import com.amazon.zico.persistence.DatabaseImpl;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for LegacyApplicationModule.
 */
public final class LegacyApplicationModule$$ModuleAdapter extends ModuleAdapter<LegacyApplicationModule> {
  /**
   * Each string after the members/ prefix must equal a fully qualified class name, so renaming one
   * of these classes requires updating this list.
   */
  private static final String[] INJECTS = { "members/com.amazon.clouddrive.task.DeleteFromCloudThread", "members/com.amazon.zico.pdocs.DocsMessageReceiver", "members/com.amazon.zico.broadcastreceiver.DemoResetReceiver", "members/com.amazon.zico.app.LegacyZicoApplication", "members/com.amazon.zico.broadcastreceiver.MAPRegistrationReceiver", "members/com.amazon.zico.persistence.DatabaseImpl", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
      ApplicationModule.class,
  };

  public LegacyApplicationModule$$ModuleAdapter() {
    // complete=false, so these bindings may depend on types bound outside this module;
    // library=true matches the annotation.
    super(LegacyApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public LegacyApplicationModule newModule() {
    // The no-arg constructor lets the graph create the module itself when another module only
    // lists it as an include.
    return new LegacyApplicationModule();
  }

  @Override public void getBindings(BindingsGroup map, LegacyApplicationModule module) {
    // Keys are interface names. An object injected as an implementation type such as DatabaseImpl
    // comes from that type's own binding. It is therefore not guaranteed to be the same object
    // injected as Database unless the implementation's binding is scoped too.
    map.contributeProvidesBinding("com.amazon.zico.manager.CloudDriveManager", new ProvideCloudDriveManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.zico.persistence.Database", new ProvideDatabaseProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.zico.manager.DocsDownloadManager", new ProvideDownloadManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.zico.manager.UserAccountManager", new ProvideUserAccountManagerProvidesAdapter(module));
  }

  /**
   * A {@code @Provides} method's binding.
   */
  public static final class ProvideCloudDriveManagerProvidesAdapter extends ProvidesBinding<CloudDriveManager> implements Provider<CloudDriveManager> {
    private final LegacyApplicationModule module;
    /**
     * Set in attach; if the Linker had not called attach, get would fail on this null field.
     */
    private Binding<CdsManager> impl;

    public ProvideCloudDriveManagerProvidesAdapter(LegacyApplicationModule module) {
      // singleton=true makes the graph reuse the first result of get for later requests.
      super("com.amazon.zico.manager.CloudDriveManager", true, "com.amazon.zico.module.LegacyApplicationModule", "provideCloudDriveManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Requests CdsManager, the implementation behind CloudDriveManager, naming
      // LegacyApplicationModule as the requester and loading through this class's loader.
      impl = (Binding<CdsManager>) linker.requestBinding("com.amazon.zico.manager.CdsManager", LegacyApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(impl);
    }

    @Override public CloudDriveManager get() {
      return module.provideCloudDriveManager(impl.get());
    }
  }

  /**
   * A {@code @Provides} method's binding.
   */
  public static final class ProvideDatabaseProvidesAdapter extends ProvidesBinding<Database> implements Provider<Database> {
    private final LegacyApplicationModule module;
    private Binding<DatabaseImpl> impl;

    public ProvideDatabaseProvidesAdapter(LegacyApplicationModule module) {
      super("com.amazon.zico.persistence.Database", true, "com.amazon.zico.module.LegacyApplicationModule", "provideDatabase");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      impl = (Binding<DatabaseImpl>) linker.requestBinding("com.amazon.zico.persistence.DatabaseImpl", LegacyApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(impl);
    }

    @Override public Database get() {
      // The first get creates the DatabaseImpl through its binding, and the singleton scope
      // returns that same Database to later requests.
      return module.provideDatabase(impl.get());
    }
  }

  /**
   * A {@code @Provides} method's binding.
   */
  public static final class ProvideDownloadManagerProvidesAdapter extends ProvidesBinding<DocsDownloadManager> implements Provider<DocsDownloadManager> {
    private final LegacyApplicationModule module;
    private Binding<DocsDownloadManagerImpl> impl;

    public ProvideDownloadManagerProvidesAdapter(LegacyApplicationModule module) {
      // The method name passed here is provideDownloadManager, not provideDocsDownloadManager; it
      // must match the module method's name as declared.
      super("com.amazon.zico.manager.DocsDownloadManager", true, "com.amazon.zico.module.LegacyApplicationModule", "provideDownloadManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      impl = (Binding<DocsDownloadManagerImpl>) linker.requestBinding("com.amazon.zico.manager.DocsDownloadManagerImpl", LegacyApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(impl);
    }

    @Override public DocsDownloadManager get() {
      return module.provideDownloadManager(impl.get());
    }
  }

  /**
   * A {@code @Provides} method's binding.
   */
  public static final class ProvideUserAccountManagerProvidesAdapter extends ProvidesBinding<UserAccountManager> implements Provider<UserAccountManager> {
    private final LegacyApplicationModule module;
    private Binding<UserAccountManagerImpl> impl;

    public ProvideUserAccountManagerProvidesAdapter(LegacyApplicationModule module) {
      super("com.amazon.zico.manager.UserAccountManager", true, "com.amazon.zico.module.LegacyApplicationModule", "provideUserAccountManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      impl = (Binding<UserAccountManagerImpl>) linker.requestBinding("com.amazon.zico.manager.UserAccountManagerImpl", LegacyApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(impl);
    }

    @Override public UserAccountManager get() {
      // Resolves UserAccountManagerImpl and returns it as UserAccountManager, cached like the
      // other three bindings.
      return module.provideUserAccountManager(impl.get());
    }
  }
}
