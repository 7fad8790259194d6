// Stand-in for the launcher's CMS content service (the part that calls apps back): binds an app's
// com.amazon.kindle.cms.api.CallbackService and calls sync, execute or notifyAction on it.
package com.amazon.kindle.cms.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.kindle.cms.ipc.AppCallback;
import com.amazon.kindle.cms.ipc.CMSServiceCalls;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each call binds the app's CallbackService, makes the call on a background thread (as a binder
 * thread would) with the given service as the app's way back, and unbinds. The app is found by
 * the package that registered the source with the service.
 */
public final class CmsCallbackCaller {
    /** Receives the outcome of a call, on the background thread. */
    public interface ResultListener {
        /** @param code the Callback.Result code for execute, 0 for sync and notifyAction */
        void onResult(int code);

        void onFailure(Exception failure);
    }

    public static final String CALLBACK_SERVICE_CLASS = "com.amazon.kindle.cms.api.CallbackService";

    public CmsCallbackCaller(Context context, CMSServiceCalls service) {
        m_context = context;
        m_service = service;
    }

    /**
     * Asks the app to publish one source again, or all its sources for a null source.
     */
    public void sync(String packageName, final String source, ResultListener listener) {
        call(packageName, listener, new Call() {
            @Override
            public int run(AppCallback app) throws RemoteException {
                app.sync(m_service, source);
                return 0;
            }
        });
    }

    /**
     * Runs a verb of a source on one of its items; the listener gets the Callback.Result code.
     */
    public void execute(final String source, final String library, final String itemId, final String verb,
                        ResultListener listener) {
        call(CmsHostStore.getInstance().getPackage(source), listener, new Call() {
            @Override
            public int run(AppCallback app) throws RemoteException {
                return app.execute(m_service, source, library, itemId, verb);
            }
        });
    }

    /**
     * As execute, for notices (such as "notify:carousel_add") whose result is not wanted.
     */
    public void notifyAction(final String source, final String library, final String itemId, final String verb,
                             ResultListener listener) {
        call(CmsHostStore.getInstance().getPackage(source), listener, new Call() {
            @Override
            public int run(AppCallback app) throws RemoteException {
                app.notifyAction(m_service, source, library, itemId, verb);
                return 0;
            }
        });
    }

    private interface Call {
        int run(AppCallback app) throws RemoteException;
    }

    private void call(String packageName, final ResultListener listener, final Call call) {
        if (packageName == null) {
            listener.onFailure(new IllegalStateException("source is not registered with the service"));
            return;
        }
        Intent intent = new Intent().setClassName(packageName, CALLBACK_SERVICE_CLASS);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                final ServiceConnection self = this;
                s_executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppCallback app = AppCallback.Stub.asInterface(binder);
                            if (app == null) {
                                throw new RemoteException("no binder from " + name);
                            }
                            int code = call.run(app);
                            listener.onResult(code);
                        } catch (Exception ex) {
                            listener.onFailure(ex);
                        } finally {
                            m_context.unbindService(self);
                        }
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!m_context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onFailure(new IllegalStateException("cannot bind " + intent.getComponent()));
        }
    }

    private static final ExecutorService s_executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "CmsHost-callback");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context m_context;
    private final CMSServiceCalls m_service;
}
