/*
 * Supplies application-wide objects built from the AbstractApplication passed to the constructor.
 * These are the application itself, both as AbstractApplication and as a ForApplication-qualified
 * Context, an event Bus, a fixed-size executor, two private SharedPreferences files and a
 * BackupManager. The @Singleton methods yield one instance per graph, and the three methods
 * without it run on every injection.
 */
package com.amazon.zico.module;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.zico.app.AbstractApplication;
import com.amazon.zico.app.AppPreferences;
import com.amazon.zico.app.ForApplication;
import com.amazon.zico.persistence.Database;
import com.amazon.zico.persistence.ZicoBackupAgent;
import com.amazon.zico.receiver.OutOfBoxExperienceReceiver;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.squareup.otto.Bus;

import dagger.Provides;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

// This module provides objects with Application context

@dagger.Module (
        complete = false,
        library = true,
        injects = {
                Bus.class,
                Database.class,
                OutOfBoxExperienceReceiver.class,
                ZicoBackupAgent.class
        }
)
public class ApplicationModule {

    // Number of threads in the fixed pool built by provideListeningExecutorService.
    private static final int THREAD_POOL_SIZE = 10;

    private final AbstractApplication application;

    public ApplicationModule(AbstractApplication application) {
        this.application = application;
    }

    @Provides @Singleton
    AbstractApplication provideAbstractApplication() {
        return application;
    }

    @Provides @Singleton @ForApplication
    Context provideApplicationContext() {
        return application;
    }

    @Provides @Singleton
    Bus provideBus() {
        return new Bus();
    }

    @Provides @Singleton
    ListeningExecutorService provideListeningExecutorService() {
        final ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        // The fixed pool runs at most ten tasks at once and queues the rest; the decorator makes
        // submit return a ListenableFuture so callers can attach callbacks.
        return MoreExecutors.listeningDecorator(executor);
    }

    @Provides
    SharedPreferences provideUserPreferences() {
        // MODE_PRIVATE keeps the file private to the app; this unqualified binding uses the
        // com.amazon.zico name.
        return application.getSharedPreferences("com.amazon.zico", Context.MODE_PRIVATE);
    }

    @Provides @AppPreferences
    SharedPreferences provideAppPreferences() {
        return application.getSharedPreferences("com.amazon.zico.app", Context.MODE_PRIVATE);
    }

    @Provides
    BackupManager provideBackupManager() {
        return new BackupManager(application);
    }
}
