/*
 * Dagger binding that builds ADriveManager objects and fills their injected fields. attach
 * resolves the application-qualified Context and the Database bindings through the Linker. get
 * then calls the no-argument constructor and copies both bindings' current values into the fields.
 * attach must run before get or injectMembers, because the two binding fields start out null.
 */
package com.amazon.clouddrive.client;

import android.content.Context;

import com.amazon.zico.persistence.Database;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger injection adapter for ADriveManager.
 */
public final class ADriveManager$$InjectAdapter extends Binding<ADriveManager> implements MembersInjector<ADriveManager>, Provider<ADriveManager> {
    private Binding<Context> context;
    private Binding<Database> database;

    public ADriveManager$$InjectAdapter() {
        // Arguments are the provide key, the members-injection key, a singleton flag left false,
        // and the class that requires the binding.
        super("com.amazon.clouddrive.client.ADriveManager", "members/com.amazon.clouddrive.client.ADriveManager", false, ADriveManager.class);
    }

    @Override
    public void attach(Linker linker) {
        // The key string carries the ForApplication qualifier, so only a Context bound under that
        // qualifier satisfies it.
        context = (Binding<Context>) linker.requestBinding("@com.amazon.zico.app.ForApplication()/android.content.Context", ADriveManager.class, getClass().getClassLoader());
        database = (Binding<Database>) linker.requestBinding("com.amazon.zico.persistence.Database", ADriveManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into the members set and none into getBindings, because the constructor takes no
        // arguments and everything arrives through fields.
        injectMembersBindings.add(context);
        injectMembersBindings.add(database);
    }

    @Override
    public ADriveManager get() {
        ADriveManager result = new ADriveManager();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ADriveManager object) {
        // Writes straight into the package-private fields, which is why they are not private in
        // ADriveManager.
        object.context = context.get();
        object.database = database.get();
    }
}
