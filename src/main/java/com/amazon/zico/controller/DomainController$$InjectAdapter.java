/*
 * Dagger member-injection binding for DomainController: attach looks up bindings for the otto Bus
 * and for DomainObject's members, getDependencies reports both, and injectMembers assigns the bus
 * field and then delegates to the supertype binding. attach must run first, since both binding
 * fields stay null until it does.
 */
package com.amazon.zico.controller;

import com.amazon.zico.util.DomainObject;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

// This class needs to reside in the same package as DomainController to set its package-private bus field
public final class DomainController$$InjectAdapter extends Binding<DomainController> implements MembersInjector<DomainController> {
    private Binding<Bus> bus;
    private Binding<DomainObject> supertype;
    
    public DomainController$$InjectAdapter() {
        super(null, "members/com.amazon.zico.controller.DomainController", false, DomainController.class);
    }
    
    @Override
    public void attach(Linker linker) {
        this.bus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", DomainController.class, this.getClass().getClassLoader());
        this.supertype = (Binding<DomainObject>)linker.requestBinding("members/com.amazon.zico.util.DomainObject", DomainController.class, this.getClass().getClassLoader(), false, true);
    }
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.bus);
        injectMembersBindings.add(this.supertype);
    }
    
    @Override
    public void injectMembers(DomainController object) {
        object.bus = this.bus.get();
        // Delegating here lets the DomainObject binding fill the fields declared on the parent
        // class, which this adapter does not set itself.
        supertype.injectMembers(object);
    }
}
