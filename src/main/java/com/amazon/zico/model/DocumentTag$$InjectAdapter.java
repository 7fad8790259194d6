/*
 * Lets Dagger fill the layoutAdapter field of a DocumentTag built elsewhere: attach looks up the
 * adapter binding through the linker, getDependencies reports it as a member dependency, and
 * injectMembers copies its current instance into the tag, so attach must run before injectMembers.
 */
package com.amazon.zico.model;

import com.amazon.zico.adapter.DocumentsViewItemAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The Dagger injector for {@link com.amazon.zico.model.DocumentTag}.
 */
public final class DocumentTag$$InjectAdapter extends Binding<DocumentTag> implements MembersInjector<DocumentTag>
{
    private Binding<DocumentsViewItemAdapter> layoutAdapter;

    public DocumentTag$$InjectAdapter()
    {
        // Only a members key is passed, with no provide key, so this binding injects fields into
        // existing tags rather than creating them; false marks it as not a singleton.
        super(null, "members/com.amazon.zico.model.DocumentTag", false, DocumentTag.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        layoutAdapter = (Binding<DocumentsViewItemAdapter>) linker.requestBinding("com.amazon.zico.adapter.DocumentsViewItemAdapter", DocumentTag.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> p_getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(layoutAdapter);
    }

    @Override
    public void injectMembers(DocumentTag object)
    {
        // Without a prior attach, layoutAdapter is still null here and this call throws
        // NullPointerException.
        object.layoutAdapter = layoutAdapter.get();
    }
}
