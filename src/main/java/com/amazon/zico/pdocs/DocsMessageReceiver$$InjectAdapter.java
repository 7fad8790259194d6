/*
 * Dagger binding that builds DocsMessageReceiver instances and fills their injected fields.
 * attach() must run first: it looks up bindings for the two manager fields and for the members
 * injector of AbstractBroadcastReceiver. getDependencies() reports those three bindings as
 * members-injection dependencies. get() then creates a receiver and hands it to injectMembers(),
 * which sets both manager fields and lets the superclass injector finish. Calling get() or
 * injectMembers() before attach() would dereference null bindings.
 */
package com.amazon.zico.pdocs;

import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.receiver.AbstractBroadcastReceiver;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding with {@link DocsMessageReceiver}'s injections.
 */
public final class DocsMessageReceiver$$InjectAdapter extends Binding<DocsMessageReceiver>
        implements Provider<DocsMessageReceiver>, MembersInjector<DocsMessageReceiver> {
    private Binding<CloudDriveManager> cloudDriveManager;
    private Binding<DocsDownloadManager> downloadManager;
    private Binding<AbstractBroadcastReceiver> supertype;

    public DocsMessageReceiver$$InjectAdapter() {
        // The first key provides instances and the "members/" key injects fields only. False marks
        // the binding as not singleton.
        super("com.amazon.zico.pdocs.DocsMessageReceiver", "members/" + "com.amazon.zico.pdocs.DocsMessageReceiver", false, com.amazon.zico.pdocs.DocsMessageReceiver.class);
    }

    /**
     * Associate members with their respective bindings
     */
    @Override
    public void attach(final Linker linker) {
        cloudDriveManager = (Binding<CloudDriveManager>) linker.requestBinding(
                "com.amazon.zico.manager.CloudDriveManager", DocsMessageReceiver.class, getClass().getClassLoader());
        downloadManager = (Binding<DocsDownloadManager>) linker.requestBinding(
                "com.amazon.zico.manager.DocsDownloadManager", DocsMessageReceiver.class, getClass().getClassLoader());
        // The "members/" key asks for the superclass's field injector rather than a provider of
        // AbstractBroadcastReceiver.
        supertype = (Binding<AbstractBroadcastReceiver>) linker.requestBinding(
                "members/com.amazon.zico.receiver.AbstractBroadcastReceiver", DocsMessageReceiver.class, getClass()
                        .getClassLoader(), false, true);
    }

    /**
     * Add dependencies
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(cloudDriveManager);
        injectMembersBindings.add(downloadManager);
        injectMembersBindings.add(supertype);
    }

    /**
     * Get the instance of {@link DocsMessageReceiver}
     *
     * @return {@link DocsMessageReceiver}
     */
    @Override
    public DocsMessageReceiver get() {
        final DocsMessageReceiver result = new DocsMessageReceiver();
        injectMembers(result);
        return result;
    }

    /**
     * Inject the members
     */
    @Override
    public void injectMembers(final DocsMessageReceiver object) {
        object.cloudDriveManager = cloudDriveManager.get();
        object.downloadManager = downloadManager.get();
        // The superclass injector runs after the receiver's own fields, so any fields declared on
        // AbstractBroadcastReceiver are filled in as well.
        supertype.injectMembers(object);
    }
}
