/*
 * Dagger members injector for AbstractApplication: attach resolves the TraceUtil binding through
 * the linker, getDependencies reports it as a members-injection dependency, and injectMembers
 * copies its value into the traceUtil field, so attach must run before injectMembers.
 */
package com.amazon.zico.app;

import com.amazon.zico.util.TraceUtil;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AbstractApplication$$InjectAdapter extends Binding<AbstractApplication> implements MembersInjector<AbstractApplication> {
    private Binding<TraceUtil> traceUtil;

    public AbstractApplication$$InjectAdapter() {
        // The null provide key means this binding only fills fields of an existing instance and
        // never constructs one; false means it is not singleton-scoped.
        super(null, "members/com.amazon.zico.app.AbstractApplication", false, AbstractApplication.class);
    }

    @Override public void attach(Linker linker) {
        traceUtil = (Binding<TraceUtil>) linker.requestBinding("com.amazon.zico.util.TraceUtil", AbstractApplication.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(traceUtil);
    }

    @Override public void injectMembers(AbstractApplication object) {
        object.traceUtil = traceUtil.get();
    }

}
