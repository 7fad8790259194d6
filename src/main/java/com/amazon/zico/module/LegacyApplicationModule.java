/*
 * Declares the application-wide legacy module. It binds four interfaces to concrete
 * implementations as singletons and lists the application-level classes the graph may
 * field-inject. Each provider takes the implementation as a parameter and returns it unchanged, so
 * construction happens in each implementation's own binding.
 */
package com.amazon.zico.module;

import com.amazon.clouddrive.task.DeleteFromCloudThread;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.broadcastreceiver.DemoResetReceiver;
import com.amazon.zico.broadcastreceiver.MAPRegistrationReceiver;
import com.amazon.zico.manager.CdsManager;
import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.DocsDownloadManager;
import com.amazon.zico.manager.DocsDownloadManagerImpl;
import com.amazon.zico.manager.UserAccountManager;
import com.amazon.zico.manager.UserAccountManagerImpl;
import com.amazon.zico.pdocs.DocsMessageReceiver;
import com.amazon.zico.persistence.Database;
import com.amazon.zico.persistence.DatabaseImpl;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(injects = { DeleteFromCloudThread.class, DocsMessageReceiver.class, DemoResetReceiver.class, LegacyZicoApplication.class,
    MAPRegistrationReceiver.class, DatabaseImpl.class }, complete = false, library = true, includes = ApplicationModule.class)
public class LegacyApplicationModule {
    // @Singleton makes the graph cache the returned Database, so every injection of Database
    // within one graph receives the same object.
    @Provides @Singleton Database provideDatabase(DatabaseImpl impl) {
        return impl;
    }

    @Provides @Singleton DocsDownloadManager provideDownloadManager(DocsDownloadManagerImpl impl) {
        return impl;
    }

    @Provides @Singleton CloudDriveManager provideCloudDriveManager(CdsManager impl) {
        return impl;
    }

    @Provides @Singleton UserAccountManager provideUserAccountManager(UserAccountManagerImpl impl) {
        return impl;
    }
}
