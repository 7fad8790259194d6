/*
 * Builds and fills DocumentsUpdaterService instances for Dagger 1 at run time. attach looks up one
 * binding for each of the six injected fields by its class-name key, plus a members-only binding
 * for AbstractService. getDependencies reports all seven as field-injection dependencies. get
 * creates the service with its no-argument constructor and passes it to injectMembers, which
 * copies a value from each binding into the matching field and then lets the AbstractService
 * binding fill the inherited fields. attach must run before get or injectMembers, because every
 * binding field is null until then.
 */
package com.amazon.zico.service;

import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.DemoModeManager;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.RestorationDocuments;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<DocumentsUpdaterService>} implementation which satisfies
 * Dagger's infrastructure requirements including: - Response to requests for
 * bindings to the DocumentsUpdaterService. - Creating DocumentsUpdaterService
 * instances via their {@link #get get} method. - Injecting the DocumentsUpdaterService's
 * members via the {@link #injectMembers injectMembers} method.
 */
public final class DocumentsUpdaterService$$InjectAdapter extends Binding<DocumentsUpdaterService> implements
        MembersInjector<DocumentsUpdaterService>, Provider<DocumentsUpdaterService> {
    /**
     * Set only by attach; left null, injectMembers would throw a NullPointerException.
     */
    private Binding<CloudDriveManager> cloudDriveManager;
    private Binding<SettingsManager> settings;
    private Binding<DatabaseImpl> database;
    private Binding<DocsDownloadManager> downloadManager;
    private Binding<RestorationDocuments> restore;
    private Binding<DemoModeManager> demoManager;
    private Binding<AbstractService> supertype;

    public DocumentsUpdaterService$$InjectAdapter() {
        // The first key lets callers ask for the service itself and the second for field injection
        // only; false means the binding is not a singleton, so each get builds a new instance.
        super("com.amazon.zico.service.DocumentsUpdaterService", "members/com.amazon.zico.service.DocumentsUpdaterService", false,
                DocumentsUpdaterService.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        cloudDriveManager = (Binding<CloudDriveManager>) linker.requestBinding("com.amazon.zico.manager.CloudDriveManager",
                DocumentsUpdaterService.class, getClass().getClassLoader());
        settings = (Binding<SettingsManager>) linker.requestBinding("com.amazon.zico.manager.SettingsManager",
                DocumentsUpdaterService.class, getClass().getClassLoader());
        database = (Binding<DatabaseImpl>) linker.requestBinding("com.amazon.zico.persistence.DatabaseImpl",
                DocumentsUpdaterService.class, getClass().getClassLoader());
        downloadManager = (Binding<DocsDownloadManager>) linker.requestBinding("com.amazon.zico.manager.DocsDownloadManager",
                DocumentsUpdaterService.class, getClass().getClassLoader());
        restore = (Binding<RestorationDocuments>) linker.requestBinding("com.amazon.zico.persistence.RestorationDocuments",
                DocumentsUpdaterService.class, getClass().getClassLoader());
        demoManager = (Binding<DemoModeManager>) linker.requestBinding("com.amazon.zico.manager.DemoModeManager",
                DocumentsUpdaterService.class, getClass().getClassLoader());
        // The members key asks only for field injection into the AbstractService part of the
        // object, and the false flag lets that class have no injectable fields without failing.
        supertype = (Binding<AbstractService>) linker.requestBinding("members/com.amazon.zico.service.AbstractService", DocumentsUpdaterService.class,
                getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally to collect dependencies for the Provider,
     * Loader, and the MembersInjector.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members set and none into the get set, since the service
        // takes no constructor arguments and receives everything through its fields.
        injectMembersBindings.add(cloudDriveManager);
        injectMembersBindings.add(settings);
        injectMembersBindings.add(database);
        injectMembersBindings.add(downloadManager);
        injectMembersBindings.add(restore);
        injectMembersBindings.add(demoManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public DocumentsUpdaterService get() {
        // Uses the public no-argument constructor, so the object has no dependencies until the
        // next line runs.
        DocumentsUpdaterService result = new DocumentsUpdaterService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DocumentsUpdaterService object) {
        // Each value comes from its own binding, so whether it is shared or new depends on how
        // that type is bound elsewhere in the graph.
        object.cloudDriveManager = cloudDriveManager.get();
        object.settings = settings.get();
        object.database = database.get();
        object.downloadManager = downloadManager.get();
        object.restore = restore.get();
        object.demoManager = demoManager.get();
        // This adapter sets only the fields declared on DocumentsUpdaterService, so fields
        // inherited from AbstractService are filled by its own members binding.
        supertype.injectMembers(object);
    }
}
