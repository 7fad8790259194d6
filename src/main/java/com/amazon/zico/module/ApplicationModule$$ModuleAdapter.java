/*
 * Registers ApplicationModule's seven provider methods with the object graph. getBindings creates
 * one binding per method around the shared module instance and contributes it under its key, and
 * each binding's get() calls the matching module method. The singleton argument of each
 * ProvidesBinding mirrors the module. It is true for the application, its qualified Context, the
 * Bus and the executor. It is false for both SharedPreferences bindings and for BackupManager, so
 * those are rebuilt on every injection.
 */
package com.amazon.zico.module;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.zico.app.AbstractApplication;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.squareup.otto.Bus;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Registers the bindings of the {@code @Provides} methods of ApplicationModule, keyed by their
 * type strings.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * Keys for the classes in the module's injects attribute; Bus, OutOfBoxExperienceReceiver and
   * ZicoBackupAgent carry the members/ prefix for members injection, while Database is listed
   * under its plain type key.
   */
  private static final String[] INJECTS = { "members/com.squareup.otto.Bus", "com.amazon.zico.persistence.Database", "members/com.amazon.zico.receiver.OutOfBoxExperienceReceiver", "members/com.amazon.zico.persistence.ZicoBackupAgent", };
  private static final Class<?>[] STATIC_INJECTIONS = {} ;
  private static final Class<?>[] INCLUDES = {  };

  public ApplicationModule$$ModuleAdapter() {
    // The flags repeat complete = false and library = true from the @Module annotation.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false /* complete */, true /* library */);
  }

  @Override
  public void getBindings(BindingsGroup map, ApplicationModule module) {
    map.contributeProvidesBinding("com.amazon.zico.app.AbstractApplication", new ProvideAbstractApplicationProvidesAdapter(module));
    // A qualified key is the qualifier annotation in string form, a slash, then the type, so
    // consumers must ask for @ForApplication Context to get the application rather than the
    // activity's plain Context.
    map.contributeProvidesBinding("@com.amazon.zico.app.ForApplication()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.common.util.concurrent.ListeningExecutorService", new ProvideListeningExecutorServiceProvidesAdapter(module));
    // There are two SharedPreferences keys: the plain one reads the file named com.amazon.zico,
    // and the @AppPreferences one reads the file named com.amazon.zico.app.
    map.contributeProvidesBinding("android.content.SharedPreferences", new ProvideUserPreferencesProvidesAdapter(module));
    map.contributeProvidesBinding("@com.amazon.zico.app.AppPreferences()/android.content.SharedPreferences", new ProvideAppPreferencesProvidesAdapter(module));
    map.contributeProvidesBinding("android.app.backup.BackupManager", new ProvideBackupManagerProvidesAdapter(module));
  }

  /**
   * A {@code Binding<BackupManager>} used to inject the {@code BackupManager} elements in the {@code ApplicationModule}.
   */
  public static final class ProvideBackupManagerProvidesAdapter extends ProvidesBinding<BackupManager>
      implements Provider<BackupManager> {
    private final ApplicationModule module;

    public ProvideBackupManagerProvidesAdapter(ApplicationModule module) {
      // False, because provideBackupManager has no @Singleton, so every get() constructs a new
      // BackupManager.
      super("android.app.backup.BackupManager", false, "com.amazon.zico.module.ApplicationModule", "provideBackupManager");
      this.module = module;
      // Library mode, matching library = true, so an unused binding is not reported as an error.
      setLibrary(true);
    }

    @Override
    public BackupManager get() {
      return module.provideBackupManager();
    }
  }

  /**
   * A {@code Binding<SharedPreferences>} used to inject the {@code SharedPreferences} elements in the {@code ApplicationModule}.
   */
  public static final class ProvideAppPreferencesProvidesAdapter extends ProvidesBinding<SharedPreferences>
      implements Provider<SharedPreferences> {
    private final ApplicationModule module;

    public ProvideAppPreferencesProvidesAdapter(ApplicationModule module) {
      // Not singleton, so each injection calls getSharedPreferences again for the
      // com.amazon.zico.app file.
      super("@com.amazon.zico.app.AppPreferences()/android.content.SharedPreferences", false, "com.amazon.zico.module.ApplicationModule", "provideAppPreferences");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SharedPreferences get() {
      return module.provideAppPreferences();
    }
  }

  /**
   * A {@code Binding<SharedPreferences>} used to inject the {@code SharedPreferences} elements in the {@code ApplicationModule}.
   */
  public static final class ProvideUserPreferencesProvidesAdapter extends ProvidesBinding<SharedPreferences>
      implements Provider<SharedPreferences> {
    private final ApplicationModule module;

    public ProvideUserPreferencesProvidesAdapter(ApplicationModule module) {
      // Not singleton; each get() reads the com.amazon.zico preferences file through the
      // application.
      super("android.content.SharedPreferences", false, "com.amazon.zico.module.ApplicationModule", "provideUserPreferences");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SharedPreferences get() {
      return module.provideUserPreferences();
    }
  }

  /**
   * A {@code Binding<ListeningExecutorService>} used to inject the {@code ListeningExecutorService} elements in the {@code ApplicationModule}.
   */
  public static final class ProvideListeningExecutorServiceProvidesAdapter extends ProvidesBinding<ListeningExecutorService>
      implements Provider<ListeningExecutorService> {
    private final ApplicationModule module;

    public ProvideListeningExecutorServiceProvidesAdapter(ApplicationModule module) {
      // Singleton, so the whole graph shares one ten-thread pool rather than creating a pool per
      // injection.
      super("com.google.common.util.concurrent.ListeningExecutorService", true, "com.amazon.zico.module.ApplicationModule", "provideListeningExecutorService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ListeningExecutorService get() {
      // Returns the module's decorated pool; the singleton flag keeps it to one pool, created on
      // the first request.
      return module.provideListeningExecutorService();
    }
  }

  /**
   * A {@code Binding<Bus>} used to inject the {@code Bus} elements in the {@code ApplicationModule}.
   */
  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus>
      implements Provider<Bus> {
    private final ApplicationModule module;

    public ProvideBusProvidesAdapter(ApplicationModule module) {
      // Singleton matters for Otto: a Bus delivers events only to handlers registered on that same
      // instance, so publishers and subscribers must get one shared Bus.
      super("com.squareup.otto.Bus", true, "com.amazon.zico.module.ApplicationModule", "provideBus");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Bus get() {
      // Calls provideBus, which creates a new Bus each time; the singleton flag limits that to
      // once per graph.
      return module.provideBus();
    }
  }

  /**
   * A {@code Binding<Context>} used to inject the {@code Context} elements in the {@code ApplicationModule}.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final ApplicationModule module;

    public ProvideApplicationContextProvidesAdapter(ApplicationModule module) {
      super("@com.amazon.zico.app.ForApplication()/android.content.Context", true, "com.amazon.zico.module.ApplicationModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      // Returns the application object itself, typed as Context.
      return module.provideApplicationContext();
    }
  }

  /**
   * A {@code Binding<AbstractApplication>} used to inject the {@code AbstractApplication} elements in the {@code ApplicationModule}.
   */
  public static final class ProvideAbstractApplicationProvidesAdapter extends ProvidesBinding<AbstractApplication>
      implements Provider<AbstractApplication> {
    private final ApplicationModule module;

    public ProvideAbstractApplicationProvidesAdapter(ApplicationModule module) {
      super("com.amazon.zico.app.AbstractApplication", true, "com.amazon.zico.module.ApplicationModule", "provideAbstractApplication");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AbstractApplication get() {
      // Returns the application object given to ApplicationModule's constructor; the same object
      // also backs the ForApplication Context binding.
      return module.provideAbstractApplication();
    }
  }
}
