/*
 * Dagger members injector that fills the dummy field of an AbstractService. attach looks up the
 * Dummy binding through the linker, getDependencies reports it as a members-injection dependency,
 * and injectMembers copies that binding's current value into the target's field.
 */
package com.amazon.zico.service;

import com.amazon.zico.util.Dummy;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injector for AbstractService.
 */
public final class AbstractService$$InjectAdapter extends Binding<AbstractService> implements MembersInjector<AbstractService> {

    private Binding<Dummy> dummy;

    public AbstractService$$InjectAdapter() {
        super(null, "members/com.amazon.zico.service.AbstractService", false, AbstractService.class);
    }

    @Override
    public void attach(Linker linker) {
        dummy = (Binding<Dummy>) linker.requestBinding("com.amazon.zico.util.Dummy", AbstractService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(dummy);
    }

    @Override
    public void injectMembers(AbstractService object) {
        // Requires attach to have run first; before that, dummy is still null and this line
        // throws.
        object.dummy = dummy.get();
    }
}
