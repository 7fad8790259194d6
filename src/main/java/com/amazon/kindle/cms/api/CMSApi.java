/*
 * Lazily created singleton built from the application context. connect binds the content service
 * and hands a CMSServerImpl to the callback on the main thread. registerCallback fills a map of
 * source callbacks that later calls check through ensureSourceIsRegistered. Per-source SyncState
 * objects are built once from the shared database helper and cached, and a daemon thread pool
 * serves background work.
 */
package com.amazon.kindle.cms.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.amazon.kindle.cms.api.CommunicationException.Code;
import com.amazon.kindle.cms.ipc.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Entry point of the library, one per process. It keeps the callbacks of this app's sources,
 * the local sync state of each source, and connects to the CMS Content Service.
 */
public final class CMSApi {
    /**
     * Receives the outcome of {@link CMSApi#connect(ConnectionCallback)}. Every method is called on
     * the main thread, always after connect has returned.
     */
    public interface ConnectionCallback {
        void onConnect(CMSServer server);

        void onConnectException(Throwable tr) throws RuntimeException;

        void onDisconnect();
    }

    public static CMSApi instance(Context context) {
        // Locking on the class makes creation happen once even when threads race; keeping only the
        // application context means an Activity passed in is not held for the life of the process.
        synchronized (CMSApi.class) {
            if (s_instance == null) {
                s_instance = new CMSApi(context.getApplicationContext());
            }
            return s_instance;
        }
    }

    /**
     * Throws when no callback is registered for the source, since the service could not run verbs
     * on the source's items.
     */
    static void ensureSourceIsRegistered(Context context, String sourceId) throws CommunicationException {
        // This goes through instance, so the first call may create the singleton.
        if (instance(context).getCallback(sourceId) == null) {
            throw new CommunicationException(Code.UnregisteredSource);
        }
    }

    /**
     * Binds the CMS Content Service. The callback's onConnect receives a server holding the
     * binding; {@link CMSServer#disconnect()} releases it.
     *
     * @throws CommunicationException when the service cannot be bound
     */
    public void connect(final ConnectionCallback callback) throws CommunicationException {
        // The explicit package ties the bind to that one service package, as Android requires
        // explicit intents for bindService.
        final Intent intent = new Intent(Constants.SERVICE_ACTION).setPackage(Constants.SERVICE_PACKAGE);
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null binder cannot back a server, so the binding is undone and the failure
                // reported.
                if (service == null) {
                    failConnection(this, callback);
                    return;
                }
                // Posting rather than calling directly delays onConnect to a later turn of the
                // main thread, so it never runs inside connect.
                final CMSServer server = new CMSServerImpl(m_context, this, service);
                m_mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConnect(server);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The binding stays registered; Android may reconnect later, calling
                // onServiceConnected again and so onConnect a second time.
                m_mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDisconnect();
                    }
                });
            }

            @Override
            public void onNullBinding(ComponentName name) {
                // Called when the service returns no binder at all; handled the same as a null
                // one.
                failConnection(this, callback);
            }
        };

        boolean bound;
        try {
            // BIND_AUTO_CREATE starts the service if it is not running.
            bound = m_context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException | IllegalArgumentException ex) {
            throw new CommunicationException(Code.NoConnection, ex);
        }
        if (!bound) {
            // A failed bind may still leave the connection registered until it is unbound.
            try {
                m_context.unbindService(connection);
            } catch (IllegalArgumentException ex) {
                // not registered after all
            }
            throw new CommunicationException(Code.NoConnection);
        }
    }

    /**
     * Registers the callback that answers the service for a source. A source must be registered
     * before it syncs or updates.
     */
    public void registerCallback(Uri source, Callback callback) {
        synchronized (m_callbacks) {
            // Keyed by the uri's string form, the same text getCallback receives as sourceId; a
            // second registration for a source replaces the first.
            m_callbacks.put(source.toString(), callback);
        }
    }

    Callback getCallback(String sourceId) {
        synchronized (m_callbacks) {
            return m_callbacks.get(sourceId);
        }
    }

    List<String> getAllSources() {
        synchronized (m_callbacks) {
            // Returns a copy in registration order, so callers can iterate without the lock; a
            // source registered again keeps its first position.
            return new ArrayList<String>(m_callbacks.keySet());
        }
    }

    /**
     * One state per source, read from cmsapi.db the first time it is asked for.
     */
    SyncState getSyncState(String sourceId) {
        synchronized (m_syncStates) {
            SyncState state = m_syncStates.get(sourceId);
            if (state == null) {
                // The database is opened while the map lock is held, so a first request for any
                // source makes all other callers wait; a repeat call returns the same cached
                // object.
                state = new SyncState(m_dbHelper.getWritableDatabase(), sourceId);
                m_syncStates.put(sourceId, state);
            }
            return state;
        }
    }

    /**
     * Background threads for work that must not run on the caller's thread, such as draining a
     * query pipe while the caller waits.
     */
    ExecutorService getAsyncExecutor() {
        return m_executor;
    }

    private CMSApi(Context context) {
        m_context = context;
        m_dbHelper = new DBOpenHelper(context);
        m_mainHandler = new Handler(Looper.getMainLooper());
        // A cached pool grows with demand and reuses idle threads; daemon threads do not keep the
        // process alive.
        m_executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "CmsApi-async");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private void failConnection(final ServiceConnection connection, final ConnectionCallback callback) {
        // Unbinding comes first so the registration is released; posting the report keeps
        // onConnectException on the main thread and out of connect.
        m_context.unbindService(connection);
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectException(new CommunicationException(Code.NoConnection));
            }
        });
    }

    /**
     * Guarded by the CMSApi.class lock in instance.
     */
    private static CMSApi s_instance;

    private final Context m_context;
    private final DBOpenHelper m_dbHelper;
    private final Handler m_mainHandler;
    private final ExecutorService m_executor;
    /**
     * Every access is guarded by this map's own monitor.
     */
    private final Map<String, Callback> m_callbacks = new LinkedHashMap<String, Callback>();
    private final Map<String, SyncState> m_syncStates = new HashMap<String, SyncState>();
}
