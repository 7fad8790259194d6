/*
 * Dagger binding that builds a DocumentsViewAdapter through its constructor. attach resolves the
 * AbstractActivity and DocumentsViewAdapterHelper bindings, and getDependencies reports them as
 * constructor dependencies. get passes both to the constructor, and no field injection is done
 * afterwards.
 */
package com.amazon.zico.viewadapter;

import com.amazon.zico.activity.AbstractActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DocumentsViewAdapter$$InjectAdapter extends Binding<DocumentsViewAdapter> implements Provider<DocumentsViewAdapter> {
    private Binding<AbstractActivity> activity;
    private Binding<DocumentsViewAdapterHelper> documentsViewAdapterHelper;

    public DocumentsViewAdapter$$InjectAdapter() {
        super("com.amazon.zico.viewadapter.DocumentsViewAdapter", "members/com.amazon.zico.viewadapter.DocumentsViewAdapter", false, DocumentsViewAdapter.class);
    }

    public void attach(Linker linker) {
        this.activity = (Binding<AbstractActivity>) linker.requestBinding("com.amazon.zico.activity.AbstractActivity", DocumentsViewAdapter.class, getClass().getClassLoader());
        this.documentsViewAdapterHelper = (Binding<DocumentsViewAdapterHelper>) linker.requestBinding("com.amazon.zico.viewadapter.DocumentsViewAdapterHelper", DocumentsViewAdapter.class, getClass().getClassLoader());
    }

    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> set) {
        getBindings.add(this.activity);
        getBindings.add(this.documentsViewAdapterHelper);
    }

    public DocumentsViewAdapter get() {
        // Each call to get constructs a new adapter from the current values of both bindings.
        return new DocumentsViewAdapter(this.activity.get(), this.documentsViewAdapterHelper.get());
    }
}
