/*
 * Registers LegacyActivityModule with the Dagger 1 graph: five members-injection keys for
 * activity-level classes, ActivityModule as an include, and five provides bindings that each wrap
 * one provider method of a supplied module instance. Four bindings have no dependencies and simply
 * call the module method on each get. The DocumentMetadataManager binding first asks the Linker
 * for the LegacyDocumentMetadataManager binding in attach, reports it in getDependencies, and
 * resolves it on every get. No binding here is marked singleton, so each get runs the module
 * method again.
 */
package com.amazon.zico.module;

import com.amazon.zico.adapter.DocumentActionAdapter;
import com.amazon.zico.adapter.LibraryActionAdapter;
import com.amazon.zico.adapter.TabActionAdapter;
import com.amazon.zico.manager.DocumentMetadataManager;
import com.amazon.zico.manager.LegacyDocumentMetadataManager;
import com.amazon.zico.view.LibraryView;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for LegacyActivityModule.
 */
public final class LegacyActivityModule$$ModuleAdapter extends ModuleAdapter<LegacyActivityModule> {
  /**
   * Each members/ key must equal the fully qualified name of a class the graph will field-inject,
   * so renaming one of those classes means updating this string as well.
   */
  private static final String[] INJECTS = { "members/com.amazon.zico.activity.DocumentsActivity", "members/com.amazon.zico.ftue.FtueActivity", "members/com.amazon.zico.ftue.FtueShowAgainActivity", "members/com.amazon.zico.model.DocumentTag", "members/com.amazon.zico.view.DocumentsView", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {
      ActivityModule.class,
  };

  public LegacyActivityModule$$ModuleAdapter() {
    // complete=false lets these bindings rely on types bound in the graph this module is added to.
    // There is no newModule override because LegacyActivityModule has only a constructor taking an
    // activity. The caller must therefore pass a ready module instance when extending the graph.
    super(LegacyActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  @Override public void getBindings(BindingsGroup map, LegacyActivityModule module) {
    // The three adapter bindings below all resolve to the same DocumentsActivity object, so that
    // activity must implement DocumentActionAdapter, LibraryActionAdapter and TabActionAdapter.
    map.contributeProvidesBinding("com.amazon.zico.adapter.DocumentActionAdapter", new ProvideDocumentActionAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.zico.adapter.LibraryActionAdapter", new ProvideLibraryActionAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.zico.adapter.TabActionAdapter", new ProvideTabActionAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.zico.manager.DocumentMetadataManager", new ProvideDocumentMetadataManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.zico.view.LibraryView", new ProvideLibraryViewProvidesAdapter(module));
  }

  /**
   * A {@code @Provides} method's binding.
   */
  public static final class ProvideDocumentActionAdapterProvidesAdapter extends ProvidesBinding<DocumentActionAdapter> implements Provider<DocumentActionAdapter> {
    private final LegacyActivityModule module;

    public ProvideDocumentActionAdapterProvidesAdapter(LegacyActivityModule module) {
      // The arguments are the binding key, singleton=false, and the declaring module class and
      // method name.
      super("com.amazon.zico.adapter.DocumentActionAdapter", false, "com.amazon.zico.module.LegacyActivityModule", "provideDocumentActionAdapter");
      this.module = module;
      setLibrary(false);
    }

    @Override public DocumentActionAdapter get() {
      // Throws IllegalStateException if the module was built for any activity other than a
      // DocumentsActivity.
      return module.provideDocumentActionAdapter();
    }
  }

  /**
   * A {@code @Provides} method's binding.
   */
  public static final class ProvideLibraryActionAdapterProvidesAdapter extends ProvidesBinding<LibraryActionAdapter> implements Provider<LibraryActionAdapter> {
    private final LegacyActivityModule module;

    public ProvideLibraryActionAdapterProvidesAdapter(LegacyActivityModule module) {
      super("com.amazon.zico.adapter.LibraryActionAdapter", false, "com.amazon.zico.module.LegacyActivityModule", "provideLibraryActionAdapter");
      this.module = module;
      setLibrary(false);
    }

    @Override public LibraryActionAdapter get() {
      return module.provideLibraryActionAdapter();
    }
  }

  /**
   * A {@code @Provides} method's binding.
   */
  public static final class ProvideTabActionAdapterProvidesAdapter extends ProvidesBinding<TabActionAdapter> implements Provider<TabActionAdapter> {
    private final LegacyActivityModule module;

    public ProvideTabActionAdapterProvidesAdapter(LegacyActivityModule module) {
      super("com.amazon.zico.adapter.TabActionAdapter", false, "com.amazon.zico.module.LegacyActivityModule", "provideTabActionAdapter");
      this.module = module;
      setLibrary(false);
    }

    @Override public TabActionAdapter get() {
      return module.provideTabActionAdapter();
    }
  }

  /**
   * A {@code @Provides} method's binding.
   */
  public static final class ProvideDocumentMetadataManagerProvidesAdapter extends ProvidesBinding<DocumentMetadataManager> implements Provider<DocumentMetadataManager> {
    private final LegacyActivityModule module;
    /**
     * Stays null until attach runs; get and getDependencies rely on the Linker having called
     * attach first.
     */
    private Binding<LegacyDocumentMetadataManager> impl;

    public ProvideDocumentMetadataManagerProvidesAdapter(LegacyActivityModule module) {
      super("com.amazon.zico.manager.DocumentMetadataManager", false, "com.amazon.zico.module.LegacyActivityModule", "provideDocumentMetadataManager");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Requests the concrete implementation's binding by its fully qualified key, naming
      // LegacyActivityModule as the requester and loading through this class's loader.
      impl = (Binding<LegacyDocumentMetadataManager>) linker.requestBinding("com.amazon.zico.manager.LegacyDocumentMetadataManager", LegacyActivityModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting impl lets the graph validate and link the implementation before this binding is
      // used.
      getBindings.add(impl);
    }

    @Override public DocumentMetadataManager get() {
      // Each call obtains a LegacyDocumentMetadataManager from its binding and passes it through
      // the module, which returns it unchanged as the interface. Whether the instance is shared
      // depends on that binding's own scope.
      return module.provideDocumentMetadataManager(impl.get());
    }
  }

  /**
   * A {@code @Provides} method's binding.
   */
  public static final class ProvideLibraryViewProvidesAdapter extends ProvidesBinding<LibraryView> implements Provider<LibraryView> {
    private final LegacyActivityModule module;

    public ProvideLibraryViewProvidesAdapter(LegacyActivityModule module) {
      super("com.amazon.zico.view.LibraryView", false, "com.amazon.zico.module.LegacyActivityModule", "provideLibraryView");
      this.module = module;
      setLibrary(false);
    }

    @Override public LibraryView get() {
      // Calls the DocumentsActivity's getLibraryView on every get, so the result is whatever view
      // the activity holds at that moment. Throws IllegalStateException outside a
      // DocumentsActivity.
      return module.provideLibraryView();
    }
  }
}
