/*
 * Supplies DocumentsViewAdapterHelper instances to a Dagger object graph. The linker first calls
 * attach to resolve the bindings for the activity and the library view by key. getDependencies
 * then reports both as construction-time dependencies. Each get call builds a new helper from
 * their current values; the binding is not marked as a singleton.
 */
package com.amazon.zico.viewadapter;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.view.LibraryView;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates DocumentsViewAdapterHelper instances.
 */
public final class DocumentsViewAdapterHelper$$InjectAdapter extends Binding<DocumentsViewAdapterHelper> implements
        Provider<DocumentsViewAdapterHelper> {
    private Binding<AbstractActivity> activity;
    private Binding<LibraryView> libraryView;

    public DocumentsViewAdapterHelper$$InjectAdapter() {
        super("com.amazon.zico.viewadapter.DocumentsViewAdapterHelper",
                "members/com.amazon.zico.viewadapter.DocumentsViewAdapterHelper", false,
                DocumentsViewAdapterHelper.class);
    }

    @Override
    public void attach(Linker linker) {
        // Bindings are looked up by fully qualified type key, with DocumentsViewAdapterHelper
        // named as the class that requires them, and are loaded through this adapter's class
        // loader.
        activity = (Binding<AbstractActivity>) linker.requestBinding("com.amazon.zico.activity.AbstractActivity",
                DocumentsViewAdapterHelper.class, getClass().getClassLoader());
        libraryView = (Binding<LibraryView>) linker.requestBinding("com.amazon.zico.view.LibraryView",
                DocumentsViewAdapterHelper.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(activity);
        getBindings.add(libraryView);
    }

    @Override
    public DocumentsViewAdapterHelper get() {
        DocumentsViewAdapterHelper result;
        // The arguments follow the constructor's order: the activity, then the library view.
        result = new DocumentsViewAdapterHelper(activity.get(), libraryView.get());
        return result;
    }
}
