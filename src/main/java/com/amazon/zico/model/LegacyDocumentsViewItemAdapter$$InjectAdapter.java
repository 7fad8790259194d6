/*
 * Dagger binding that builds LegacyDocumentsViewItemAdapter and fills its context field. The
 * linker calls attach to resolve the Context binding, and getDependencies reports that binding as
 * a members-injection dependency. get then creates an instance with the no-argument constructor
 * and hands it to injectMembers, so attach must have run first.
 */
package com.amazon.zico.model;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<LegacyDocumentsViewItemAdapter>} implementation which satisfies
 * Dagger's injection requirements for the given class.
 */
public final class LegacyDocumentsViewItemAdapter$$InjectAdapter
        extends Binding<LegacyDocumentsViewItemAdapter>
        implements MembersInjector<LegacyDocumentsViewItemAdapter>, Provider<LegacyDocumentsViewItemAdapter> {
    private Binding<Context> context;

    public LegacyDocumentsViewItemAdapter$$InjectAdapter() {
        // The provide key is the class name and the members key is the same name prefixed with
        // "members/"; false marks the binding as not a singleton, so each get returns a new
        // adapter.
        super("com.amazon.zico.model.LegacyDocumentsViewItemAdapter", "members/com.amazon.zico.model" +
                ".LegacyDocumentsViewItemAdapter", false, LegacyDocumentsViewItemAdapter.class);
    }

    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context",
                LegacyDocumentsViewItemAdapter.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(context);
    }

    @Override
    public LegacyDocumentsViewItemAdapter get() {
        LegacyDocumentsViewItemAdapter result = new LegacyDocumentsViewItemAdapter();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LegacyDocumentsViewItemAdapter object) {
        object.context = context.get();
    }
}
