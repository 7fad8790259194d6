/*
 * Dagger binding that fills the two @Inject fields of DeleteFromCloudThread. The linker calls
 * attach to look up bindings for the manager and for the application-qualified Context.
 * getDependencies then reports both bindings as members-injection dependencies. injectMembers
 * copies each binding's current value into the thread. attach must run before injectMembers, or
 * the binding fields are still null.
 */
package com.amazon.clouddrive.task;

import android.content.Context;

import com.amazon.zico.manager.CloudDriveManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injector binding adapter for the class
 * {@link com.amazon.clouddrive.task.DeleteFromCloudThread}
 */
public final class DeleteFromCloudThread$$InjectAdapter extends Binding<DeleteFromCloudThread> implements
        MembersInjector<DeleteFromCloudThread> {

    private Binding<CloudDriveManager> cloudDriveManager;
    private Binding<Context> context;

    public DeleteFromCloudThread$$InjectAdapter() {
        // With a null provide key, this binding only injects into an existing instance and cannot
        // construct the thread; false marks it non-singleton.
        super(null, "members/com.amazon.clouddrive.task.DeleteFromCloudThread", false,
                DeleteFromCloudThread.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        this.cloudDriveManager = (Binding<CloudDriveManager>) linker.requestBinding(
                "com.amazon.zico.manager.CloudDriveManager", DeleteFromCloudThread.class,
                getClass().getClassLoader());
        // The key carries the ForApplication qualifier, so only a Context bound with that
        // qualifier satisfies it.
        this.context = (Binding<Context>) linker.requestBinding(
                "@com.amazon.zico.app.ForApplication()/android.content.Context",
                DeleteFromCloudThread.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.cloudDriveManager);
        injectMembersBindings.add(this.context);
    }

    @Override
    public void injectMembers(DeleteFromCloudThread object) {
        // Direct assignment works because the target fields are package-private in the same
        // package.
        object.cloudDriveManager = this.cloudDriveManager.get();
        object.context = this.context.get();
    }
}
