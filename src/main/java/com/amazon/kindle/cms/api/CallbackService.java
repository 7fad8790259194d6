/*
 * Exposes an AppCallback binder through which the content service calls back into this app. Each
 * incoming call wraps the CMSServiceCalls it is given in a new CMSServerImpl, looks up the
 * Callback that CMSApi holds for the named source and hands control to it. A sync call naming a
 * source syncs only that source; with a null source it first re-registers every source under this
 * package name and then syncs each one in turn. Each call into a Callback runs with the binder
 * calling identity cleared, and a finally block restores it.
 */
package com.amazon.kindle.cms.api;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.amazon.kindle.cms.ipc.AppCallback;
import com.amazon.kindle.cms.ipc.CMSServiceCalls;

public class CallbackService extends Service {

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY asks the system not to recreate the service after it is killed; the
        // work arrives through onBind, not through start commands.
        return START_NOT_STICKY;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    private final AppCallback.Stub m_binder = new AppCallback.Stub() {

        @Override
        public void sync(CMSServiceCalls service, String source) throws RemoteException {
            // With the identity cleared, IPC made by the callback runs as this process rather than
            // as the remote caller; the finally block restores it even when a callback throws.
            long handle = Binder.clearCallingIdentity();
            try {
                // Each callback gets a fresh server, so its remote initialization (version check
                // and source registration) runs again on that server's first call.
                CMSServer server = new CMSServerImpl(CallbackService.this, service);

                /*
                 * If we got a source, just sync that one.  Otherwise, we'll do a full update.
                 */
                if (source != null) {
                    syncOne(server, source);
                }
                else {
                    service.registerSources(CMSApi.instance(CallbackService.this).getAllSources(),
                                            CallbackService.this.getPackageName());
                    syncAll(server);
                }
            } finally {
                Binder.restoreCallingIdentity(handle);
            }
        }

        @Override
        public int execute(CMSServiceCalls service, String source, String library_id, String item_id, String verb)
            throws RemoteException 
        {
            Callback callback = CMSApi.instance(CallbackService.this).getCallback(source);
            if (callback == null) {
                // A source with no registered callback is reported back to the service as a
                // RemoteException.
                throw new RemoteException();
            }

            CMSServerImpl server = new CMSServerImpl(CallbackService.this, service);
            Uri source_uri = Uri.parse(source);
            Uri library_uri = Uri.parse(library_id);
            
            int result_code;

            // Here the callback lookup and Uri parsing happen before the identity is cleared, so
            // only the callback itself runs under this process's identity.
            long handle = Binder.clearCallingIdentity();
            try {
                Callback.Result result = callback.execute(server, source_uri, library_uri, item_id, verb);
                // The Result is reduced to its int code, which is what crosses back to the
                // service.
                result_code = result.getCode();
            } finally {
                Binder.restoreCallingIdentity(handle);
            }
            return result_code;
        }

        @Override
        public void notifyAction(CMSServiceCalls service, String source, String library_id, String item_id, String verb)
            throws RemoteException 
        {

            Callback callback = CMSApi.instance(CallbackService.this).getCallback(source);
            if (callback == null) {
                throw new RemoteException();
            }

            CMSServerImpl server = new CMSServerImpl(CallbackService.this, service);
            Uri source_uri = Uri.parse(source);
            Uri library_uri = Uri.parse(library_id);
            long handle = Binder.clearCallingIdentity();
            try {
                // Uses the same callback entry point as execute but discards its Result, so the
                // service gets no code back.
                callback.execute(server, source_uri, library_uri, item_id, verb);
            } finally {
                Binder.restoreCallingIdentity(handle);
            }

        }

        private void syncOne(CMSServer server, String source) throws RemoteException {
            Callback callback = CMSApi.instance(CallbackService.this).getCallback(source);
            if (callback == null) {
                throw new RemoteException();
            }

            Uri source_uri = Uri.parse(source);
            callback.sync(server, source_uri);
        }

        // Sources are synced in the order getAllSources returns them; the first source without a
        // callback throws out of syncOne, and the sources after it are not synced.
        public void syncAll(CMSServer server) throws RemoteException {
            CMSApi api = CMSApi.instance(CallbackService.this);
            for (String source : api.getAllSources()) {
                syncOne(server, source);
            }
        }

    };
}
