/*
 * Registers FireOS4ActivityModule's four provider methods, each of which takes one implementation
 * type and returns it as an interface type. Every binding follows the same order. The constructor
 * stores the module, and attach asks the linker for the binding of the implementation key and
 * keeps it in impl. getDependencies reports impl so the graph links and validates it, and get()
 * fetches an instance from impl and passes it through the module method. Calling get() before
 * attach leaves impl null and fails.
 */
package com.amazon.zico.module;

import com.amazon.zico.adapter.DocumentsViewItemAdapter;
import com.amazon.zico.model.LegacyDocumentsViewItemAdapter;
import com.amazon.zico.view.BaseSidePanelView;
import com.amazon.zico.view.FtueTopicView;
import com.amazon.zico.view.LibraryHeaderView;
import com.amazon.zico.view.SidePanelView;
import com.amazon.zico.view.TabletFtueTopicView;
import com.amazon.zico.view.TabletLibraryHeaderView;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * Registers the bindings of the {@code @Provides} methods of FireOS4ActivityModule, keyed by
 * their type strings.
 */
public final class FireOS4ActivityModule$$ModuleAdapter extends ModuleAdapter<FireOS4ActivityModule> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = {} ;
  /**
   * Includes LegacyActivityModule, mirroring the includes attribute, so its bindings are installed
   * alongside these.
   */
  private static final Class<?>[] INCLUDES = { LegacyActivityModule.class, };

  public FireOS4ActivityModule$$ModuleAdapter() {
    // Complete true and library false match the @Module defaults, since FireOS4ActivityModule sets
    // neither.
    super(FireOS4ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true /* complete */, false /* library */);
  }

  @Override
  public FireOS4ActivityModule newModule() {
    return new FireOS4ActivityModule();
  }

  @Override
  public void getBindings(BindingsGroup map, FireOS4ActivityModule module) {
    map.contributeProvidesBinding("com.amazon.zico.view.SidePanelView", new ProvideSidePanelViewProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.zico.view.LibraryHeaderView", new ProvideLibraryHeaderViewProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.zico.view.FtueTopicView", new ProvideFtueTopicViewProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.zico.adapter.DocumentsViewItemAdapter", new ProvideDocumentsViewItemAdapterProvidesAdapter(module));
  }

  /**
   * A {@code Binding<DocumentsViewItemAdapter>} used to inject the {@code DocumentsViewItemAdapter} elements in the {@code FireOS4ActivityModule}.
   */
  public static final class ProvideDocumentsViewItemAdapterProvidesAdapter extends ProvidesBinding<DocumentsViewItemAdapter>
      implements Provider<DocumentsViewItemAdapter> {
    private final FireOS4ActivityModule module;
    /**
     * Binding for the implementation type, null until attach runs.
     */
    private Binding<LegacyDocumentsViewItemAdapter> impl;

    public ProvideDocumentsViewItemAdapterProvidesAdapter(FireOS4ActivityModule module) {
      // False, because provideDocumentsViewItemAdapter has no @Singleton, so the graph calls get()
      // for every injection.
      super("com.amazon.zico.adapter.DocumentsViewItemAdapter", false, "com.amazon.zico.module.FireOS4ActivityModule", "provideDocumentsViewItemAdapter");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // Looks up the binding by the implementation's key; FireOS4ActivityModule.class is passed as
      // the class requiring it, and the cast relies on the key naming
      // LegacyDocumentsViewItemAdapter.
      impl = (Binding<LegacyDocumentsViewItemAdapter>) linker.requestBinding("com.amazon.zico.model.LegacyDocumentsViewItemAdapter", FireOS4ActivityModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports impl as a provision dependency and adds nothing to the members-injection set.
      getBindings.add(impl);
    }

    @Override
    public DocumentsViewItemAdapter get() {
      // Asks impl for an instance on each call, so with singleton false every injection gets
      // whatever the LegacyDocumentsViewItemAdapter binding yields at that moment.
      return module.provideDocumentsViewItemAdapter(impl.get());
    }
  }

  /**
   * A {@code Binding<FtueTopicView>} used to inject the {@code FtueTopicView} elements in the {@code FireOS4ActivityModule}.
   */
  public static final class ProvideFtueTopicViewProvidesAdapter extends ProvidesBinding<FtueTopicView>
      implements Provider<FtueTopicView> {
    private final FireOS4ActivityModule module;
    private Binding<TabletFtueTopicView> impl;

    public ProvideFtueTopicViewProvidesAdapter(FireOS4ActivityModule module) {
      super("com.amazon.zico.view.FtueTopicView", false, "com.amazon.zico.module.FireOS4ActivityModule", "provideFtueTopicView");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      impl = (Binding<TabletFtueTopicView>) linker.requestBinding("com.amazon.zico.view.TabletFtueTopicView", FireOS4ActivityModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(impl);
    }

    @Override
    public FtueTopicView get() {
      // Same unscoped pattern: each FtueTopicView injection makes a fresh request on the
      // TabletFtueTopicView binding.
      return module.provideFtueTopicView(impl.get());
    }
  }

  /**
   * A {@code Binding<LibraryHeaderView>} used to inject the {@code LibraryHeaderView} elements in the {@code FireOS4ActivityModule}.
   */
  public static final class ProvideLibraryHeaderViewProvidesAdapter extends ProvidesBinding<LibraryHeaderView>
      implements Provider<LibraryHeaderView> {
    private final FireOS4ActivityModule module;
    private Binding<TabletLibraryHeaderView> impl;

    public ProvideLibraryHeaderViewProvidesAdapter(FireOS4ActivityModule module) {
      // True, matching @Singleton on provideLibraryHeaderView, so impl is asked once and the
      // result is reused within the graph.
      super("com.amazon.zico.view.LibraryHeaderView", true, "com.amazon.zico.module.FireOS4ActivityModule", "provideLibraryHeaderView");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      impl = (Binding<TabletLibraryHeaderView>) linker.requestBinding("com.amazon.zico.view.TabletLibraryHeaderView", FireOS4ActivityModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(impl);
    }

    @Override
    public LibraryHeaderView get() {
      return module.provideLibraryHeaderView(impl.get());
    }
  }

  /**
   * A {@code Binding<SidePanelView>} used to inject the {@code SidePanelView} elements in the {@code FireOS4ActivityModule}.
   */
  public static final class ProvideSidePanelViewProvidesAdapter extends ProvidesBinding<SidePanelView>
      implements Provider<SidePanelView> {
    private final FireOS4ActivityModule module;
    private Binding<BaseSidePanelView> impl;

    public ProvideSidePanelViewProvidesAdapter(FireOS4ActivityModule module) {
      // Singleton like LibraryHeaderView: the BaseSidePanelView fetched on the first get() is
      // reused afterward.
      super("com.amazon.zico.view.SidePanelView", true, "com.amazon.zico.module.FireOS4ActivityModule", "provideSidePanelView");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the BaseSidePanelView key, so that type must be bindable in the graph when
      // linking happens.
      impl = (Binding<BaseSidePanelView>) linker.requestBinding("com.amazon.zico.view.BaseSidePanelView", FireOS4ActivityModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(impl);
    }

    @Override
    public SidePanelView get() {
      return module.provideSidePanelView(impl.get());
    }
  }
}
