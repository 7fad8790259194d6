/*
 * Dagger members injector for LegacyZicoApplication: attach requests one binding per injected
 * field plus a supertype binding for AbstractApplication's members, and getDependencies hands all
 * eight to Dagger as members-injection dependencies. injectMembers copies each binding's current
 * value into the matching field and then delegates to the supertype. A new @Inject field on
 * LegacyZicoApplication therefore needs a binding field, a requestBinding call, a getDependencies
 * entry and an assignment here, or it stays null.
 */
package com.amazon.zico.app;

import com.amazon.zico.adapter.CmsMenuAdapter;
import com.amazon.zico.manager.CloudDocsModificationTracker;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.DemoModeManager;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.manager.SettingsManager;
import com.squareup.otto.Bus;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LegacyZicoApplication$$InjectAdapter extends Binding<LegacyZicoApplication> implements MembersInjector<LegacyZicoApplication> {
    private Binding<AbstractApplication> supertype;
    private Binding<Bus> bus;
    private Binding<CloudDocsModificationTracker> cloudDocsModificationTracker;
    private Binding<CloudDriveManager> cloudDriveManager;
    private Binding<SettingsManager> settings;
    /**
     * Bound as a dagger.Lazy wrapper, so the field receives a Lazy and DocsDownloadManager itself
     * is created only when get() is first called on it.
     */
    private Binding<Lazy<DocsDownloadManager>> downloadManager;
    private Binding<CmsMenuAdapter> cmsMenuAdapter;
    private Binding<DemoModeManager> demoManager;

    public LegacyZicoApplication$$InjectAdapter() {
        // The null provide key makes this an injector for an existing instance rather than a
        // provider; false means no singleton scoping.
        super(null, "members/com.amazon.zico.app.LegacyZicoApplication", false, LegacyZicoApplication.class);
    }

    @Override public void attach(Linker linker) {
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", LegacyZicoApplication.class, getClass().getClassLoader());
        cloudDriveManager = (Binding<CloudDriveManager>) linker.requestBinding("com.amazon.zico.manager.CloudDriveManager", LegacyZicoApplication.class, getClass().getClassLoader());
        settings = (Binding<SettingsManager>) linker.requestBinding("com.amazon.zico.manager.SettingsManager", LegacyZicoApplication.class, getClass().getClassLoader());
        // The key string spells out the Lazy type parameter and has to match the field's declared
        // type exactly, or the linker resolves a different binding.
        downloadManager = (Binding<Lazy<DocsDownloadManager>>) linker.requestBinding("dagger.Lazy<com.amazon.zico.manager.DocsDownloadManager>", LegacyZicoApplication.class, getClass().getClassLoader());
        cmsMenuAdapter = (Binding<CmsMenuAdapter>) linker.requestBinding("com.amazon.zico.adapter.CmsMenuAdapter", LegacyZicoApplication.class, getClass().getClassLoader());
        demoManager = (Binding<DemoModeManager>) linker.requestBinding("com.amazon.zico.manager.DemoModeManager", LegacyZicoApplication.class, getClass().getClassLoader());
        cloudDocsModificationTracker = (Binding<CloudDocsModificationTracker>) linker.requestBinding("com.amazon.zico.manager.CloudDocsModificationTracker", LegacyZicoApplication.class, getClass().getClassLoader());
        // The members/ key requests AbstractApplication's own injector rather than a provider, so
        // the parent's traceUtil field is handled by that adapter.
        supertype = (Binding<AbstractApplication>) linker.requestBinding("members/com.amazon.zico.app.AbstractApplication", LegacyZicoApplication.class, getClass().getClassLoader(), false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(bus);
        injectMembersBindings.add(cloudDriveManager);
        injectMembersBindings.add(settings);
        injectMembersBindings.add(downloadManager);
        injectMembersBindings.add(cmsMenuAdapter);
        injectMembersBindings.add(demoManager);
        injectMembersBindings.add(cloudDocsModificationTracker);
        injectMembersBindings.add(supertype);
    }

    @Override public void injectMembers(LegacyZicoApplication object) {
        // Each get() pulls the current value from its binding; unscoped bindings may produce a
        // fresh object on every injection.
        object.bus = bus.get();
        object.cloudDriveManager = cloudDriveManager.get();
        object.settings = settings.get();
        object.downloadManager = downloadManager.get();
        object.cmsMenuAdapter = cmsMenuAdapter.get();
        object.demoManager = demoManager.get();
        object.cloudDocsModificationTracker = cloudDocsModificationTracker.get();
        // Runs after this class's fields are set; without it traceUtil would stay null and
        // AbstractApplication's trace helpers would throw.
        supertype.injectMembers(object);
    }

}
