/*
 * Creates and fills CdsManager instances for the Dagger object graph. The linker calls attach to
 * resolve an application-qualified Context binding and a SettingsManager binding, and
 * getDependencies reports both as member-injection dependencies. get builds a CdsManager with its
 * no-argument constructor, then assigns both package-visible fields from those bindings. attach
 * must run before get or injectMembers, because both read the bindings that attach stores.
 */
package com.amazon.zico.manager;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger injector implementation for {@link CdsManager} class
 *
 */
public final class CdsManager$$InjectAdapter extends Binding<CdsManager> implements MembersInjector<CdsManager>,
        Provider<CdsManager> {
    private Binding<Context> context;
    private Binding<SettingsManager> settings;

    public CdsManager$$InjectAdapter() {
        super("com.amazon.zico.manager.CdsManager", "members/com.amazon.zico.manager.CdsManager", false,
                CdsManager.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // The key string carries the ForApplication qualifier, so only a Context bound under that
        // qualifier satisfies this request.
        context = (Binding<Context>) linker.requestBinding("@com.amazon.zico.app.ForApplication()/android.content.Context",
                CdsManager.class, getClass().getClassLoader());
        settings = (Binding<SettingsManager>) linker.requestBinding("com.amazon.zico.manager.SettingsManager",
                CdsManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(context);
        injectMembersBindings.add(settings);
    }

    @Override
    public CdsManager get() {
        CdsManager result = new CdsManager();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CdsManager object) {
        object.context = context.get();
        object.settings = settings.get();
    }

}
