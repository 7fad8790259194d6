package com.amazon.zico.activity;

import com.amazon.zico.util.TraceUtil;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<AbstractActivity>} implementation which satisfies
 * Dagger's requirements for injecting dependencies into {@code AbstractActivity}.
 */
public final class AbstractActivity$$InjectAdapter extends Binding<AbstractActivity>
        implements MembersInjector<AbstractActivity> {
    private Binding<TraceUtil> traceUtil;

    public AbstractActivity$$InjectAdapter() {
        // The members/ key marks a binding that only injects fields: there is no provides key and
        // it is not a singleton.
        super(null, "members/com.amazon.zico.activity.AbstractActivity", false, AbstractActivity.class);
    }

    /**
     * Used internally by Dagger to link the {@code AbstractActivity$$InjectAdapter} instance to its
     * {@code Binding<OtherType>} dependencies.
     */
    @Override
    public void attach(Linker linker) {
        traceUtil = (Binding<TraceUtil>) linker.requestBinding(
            "com.amazon.zico.util.TraceUtil", AbstractActivity.class, getClass().getClassLoader());
    }

    /**
     * Used internally by Dagger to collect the {@code Binding<OtherType>} instances that this
     * {@code AbstractActivity$$InjectAdapter} instance requires.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // A field dependency, so it goes in the members-injection set rather than the get set.
        injectMembersBindings.add(traceUtil);
    }

    /**
     * Injects dependencies into the fields of the supplied object instance.
     */
    @Override
    public void injectMembers(AbstractActivity object) {
        // Direct assignment works because traceUtil is package-private and this adapter shares the
        // package.
        object.traceUtil = traceUtil.get();
    }
}
