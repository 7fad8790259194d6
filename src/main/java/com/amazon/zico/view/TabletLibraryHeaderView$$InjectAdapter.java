/*
 * Dagger binding that creates a TabletLibraryHeaderView and fills its injected fields. attach must
 * run first, because it resolves the DemoModeManager binding and the members injector for
 * BaseLibraryHeaderView; until then both fields are null. get calls the no-argument constructor
 * and then injectMembers, which sets demoManager and hands the same object to the base-class
 * injector. getDependencies lists both bindings as members-injection dependencies, not constructor
 * dependencies.
 */
package com.amazon.zico.view;

import com.amazon.zico.manager.DemoModeManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TabletLibraryHeaderView$$InjectAdapter extends Binding<TabletLibraryHeaderView> implements MembersInjector<TabletLibraryHeaderView>, Provider<TabletLibraryHeaderView> {
    private Binding<DemoModeManager> demoManager;
    private Binding<BaseLibraryHeaderView> supertype;

    public TabletLibraryHeaderView$$InjectAdapter() {
        super("com.amazon.zico.view.TabletLibraryHeaderView", "members/com.amazon.zico.view.TabletLibraryHeaderView", false, TabletLibraryHeaderView.class);
    }

    public void attach(Linker linker) {
        this.demoManager = (Binding<DemoModeManager>) linker.requestBinding("com.amazon.zico.manager.DemoModeManager", TabletLibraryHeaderView.class, getClass().getClassLoader());
        // The "members/" key asks for the injector of BaseLibraryHeaderView's fields, not for a
        // way to build a BaseLibraryHeaderView.
        this.supertype = (Binding<BaseLibraryHeaderView>) linker.requestBinding("members/com.amazon.zico.view.BaseLibraryHeaderView", TabletLibraryHeaderView.class, getClass().getClassLoader(), false, true);
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.demoManager);
        injectMembersBindings.add(this.supertype);
    }

    public TabletLibraryHeaderView get() {
        TabletLibraryHeaderView result = new TabletLibraryHeaderView();
        injectMembers(result);
        return result;
    }

    public void injectMembers(TabletLibraryHeaderView object) {
        object.demoManager = this.demoManager.get();
        // This class's own field is set first; the base-class injector then sets the fields
        // declared in BaseLibraryHeaderView on the same instance.
        this.supertype.injectMembers(object);
    }
}
