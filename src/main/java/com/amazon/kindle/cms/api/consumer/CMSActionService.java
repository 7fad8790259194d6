package com.amazon.kindle.cms.api.consumer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.ipc.Constants;

import java.util.concurrent.TimeoutException;

/**
 * Service interface to the CMS. Once connected, it allows for execution of actions
 * on library items.
 */
public final class CMSActionService {
    /**
     * The interface for notification callbacks on status of attempted connection.
     */
    public interface ConnectionCallback {
        /**
         * Callback for successful connection.
         * <br/><br/>
         * @param service a connected {@link CMSActionService}
         */
        void onConnect(CMSActionService service);

        /**
         * Callback for connection exceptions, such as a {@link TimeoutException}
         * when the service does not connect in time.
         * <br/><br/>
         * @param tr An exception object (throwable)
         */
        void onConnectException(Throwable tr) throws RuntimeException;

        /**
         * Callback for disconnection of the Content Management Service.
         */
        void onDisconnect();
    }

    /**
     * The initiation entry point for {@link CMSActionService}.
     * <p/> Take note of the following caveats:
     * <p/> 1. Asynchronous - caller provides a callback handler.
     * <p/> 2. If the service does not connect in time, onConnectException is invoked.
     * <p/> 3. Disconnection is also explicit, after onConnect callback is invoked.
     * <br/><br/>
     *
     * @param context used to connect, must not be null.
     * @param callback used for notification, must not be null.
     * @throws ContentException if binding to the action service fails.
     */
    public static void connect(Context context, ConnectionCallback callback)
            throws ContentException {
        // Runs before any binding is attempted, so if it throws, no connection has been registered
        // and no timeout has been posted.
        SharedData.initialize(context);
        Intent intent = new Intent();
        // The service is found by this action in the CMS package, so no other app can answer it.
        intent.setAction("com.amazon.kindle.cms.CMS_ACTION_CONNECT").setPackage(Constants.SERVICE_PACKAGE);
        boolean boundToService;
        try {
            // Each connect call gets its own ServerConnection. That same object becomes the
            // connection held by the new CMSActionService and later passed to unbindService.
            boundToService = new ServerConnection(context, callback).bind(intent,
                    Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            // bindService reports a missing permission as SecurityException. It is wrapped so
            // callers handle a single checked type.
            throw new ContentException("security problem connecting to action service", e);
        }
        // When binding returns false, no timeout is posted and the callback is never invoked, so
        // this exception is the only notice of failure.
        if (!boundToService) {
            throw new ContentException("unable to bind to action service");
        }
    }

    /**
     * Default constructor.
     * <br><br>
     * 
     * @param context used to initialize action service, must not be null.
     * @param connection the connection bound to the service
     * @param messenger the messenger used to send actions
     */
    private CMSActionService(Context context, ServiceConnection connection, Messenger messenger) {
        m_context = context;
        m_connection = connection;
        m_messenger = messenger;
    }

    /**
     * Unbinds the connection to the service.
     */
    public void disconnect() {
        // Clearing the messenger makes every later action fail in sendMessage with NoConnection
        // instead of reaching the old binder.
        m_context.unbindService(m_connection);
        m_messenger = null;
    }

    /**
     * Execute an arbitrary string verb.
     * <br><br>
     * 
     * @param verb the action to execute
     * @param itemId the item to execute the action
     * @throws CommunicationException
     */
    public void execVerb(String verb, long itemId) throws CommunicationException {
        // The what code tells the service which operation this is; codes 1 through 6 are each used
        // by exactly one method. The bundle keys travel with the message, so renaming one changes
        // what the service receives.
        Message message = Message.obtain();
        try {
            message.what = 1;
            Bundle bundle = message.getData();
            bundle.putLong("item_id", itemId);
            bundle.putString("verb", verb);
            sendMessage(message);
        } finally {
            // Recycled in finally so the pooled Message goes back to the pool whether send
            // succeeds or throws.
            message.recycle();
        }
    }

    /**
     * Execute an arbitrary string verb for a similar item. Most of the time this
     * will correspond to an open/view action.
     * <br><br>
     * 
     * @param verb the action to execute
     * @param itemId the item to execute the action
     * @throws CommunicationException
     */
    public void execSimilarityVerb(String verb, long itemId) throws CommunicationException {
        Message message = Message.obtain();
        try {
            // Same bundle layout as execVerb, told apart only by this what code.
            message.what = 4;
            Bundle bundle = message.getData();
            bundle.putLong("item_id", itemId);
            bundle.putString("verb", verb);
            sendMessage(message);
        } finally {
            message.recycle();
        }
    }

    /**
     * Add the item corresponding to the id to the list of favorites.
     * <br><br>
     * 
     * @param itemId
     * @param position the sort position.
     * @param fromUser whether this request is directly from the user.
     * @throws CommunicationException
     */
    public void addToFavorites(long itemId, int position, boolean fromUser)
            throws CommunicationException {
        Message message = Message.obtain();
        try {
            // The position is sent as given, with no range check here.
            message.what = 2;
            Bundle bundle = message.getData();
            bundle.putLong("item_id", itemId);
            bundle.putInt("position", position);
            bundle.putBoolean("from_user", fromUser);
            sendMessage(message);
        } finally {
            message.recycle();
        }
    }

    /**
     * Remove the item corresponding to the id from the list of favorites.
     * <br><br>
     * 
     * @param itemId
     * @param fromUser whether this request is directly from the user.
     * @throws CommunicationException
     */
    public void removeFromFavorites(long itemId, boolean fromUser) throws CommunicationException {
        Message message = Message.obtain();
        try {
            message.what = 3;
            Bundle bundle = message.getData();
            bundle.putLong("item_id", itemId);
            bundle.putBoolean("from_user", fromUser);
            sendMessage(message);
        } finally {
            message.recycle();
        }
    }

    /**
     * Add the item corresponding to the id to the list of carousel items.
     * <br><br>
     * 
     * @param itemId
     * @param fromUser whether this request is directly from the user.
     * @throws CommunicationException
     */
    public void addToCarousel(long itemId, boolean fromUser) throws CommunicationException {
        Message message = Message.obtain();
        try {
            message.what = 5;
            Bundle bundle = message.getData();
            bundle.putLong("item_id", itemId);
            bundle.putBoolean("from_user", fromUser);
            sendMessage(message);
        } finally {
            message.recycle();
        }
    }

    /**
     * Remove the item corresponding to the id from the list of carousel items.
     * <br><br>
     * 
     * @param itemId
     * @param fromUser whether this request is directly from the user.
     * @throws CommunicationException
     */
    public void removeFromCarousel(long itemId, boolean fromUser) throws CommunicationException {
        Message message = Message.obtain();
        try {
            message.what = 6;
            Bundle bundle = message.getData();
            bundle.putLong("item_id", itemId);
            bundle.putBoolean("from_user", fromUser);
            sendMessage(message);
        } finally {
            message.recycle();
        }
    }

    /**
     * Perform the "open" action on the item.
     * <br><br>
     * 
     * @param itemId
     * @throws CommunicationException
     */
    public void open(long itemId) throws CommunicationException {
        // open, download, cancel_download, archive, delete, keep_issue, unkeep_issue and explore
        // all use what code 1; only the verb string distinguishes them.
        execVerb("open", itemId);
    }

    /**
     * Perform the "open" action on the similar item corresponding to the id.
     * <br><br>
     * 
     * @param itemId
     * @throws CommunicationException
     */
    public void openSimilarity(long itemId) throws CommunicationException {
        execSimilarityVerb("open", itemId);
    }

    /**
     * Perform the "download" action on the item corresponding to the id.
     * <br><br>
     * 
     * @param itemId
     * @throws CommunicationException
     */
    public void download(long itemId) throws CommunicationException {
        execVerb("download", itemId);
    }

    /**
     * Cancel an active download if it is running.
     * <br><br>
     * 
     * @param itemId
     * @throws CommunicationException
     */
    public void cancelDownload(long itemId) throws CommunicationException {
        execVerb("cancel_download", itemId);
    }

    /**
     * Perform the "archive" action on the item corresponding to the id.
     * <br><br>
     * 
     * @param itemId
     * @throws CommunicationException
     */
    public void archive(long itemId) throws CommunicationException {
        execVerb("archive", itemId);
    }

    /**
     * Perform the "delete" action on the item corresponding to the id.
     * <br><br>
     * 
     * @param itemId
     * @throws CommunicationException
     */
    public void delete(long itemId) throws CommunicationException {
        execVerb("delete", itemId);
    }

    /**
     * Keep a periodical item on the device.
     *
     * @param itemId
     * @throws CommunicationException
     */
    public void keepItem(long itemId) throws CommunicationException {
        execVerb("keep_issue", itemId);
    }

    /**
     * Unkeep a periodical item from the device.
     *
     * @param itemId
     * @throws CommunicationException
     */
    public void unkeepItem(long itemId) throws CommunicationException {
        execVerb("unkeep_issue", itemId);
    }

    /**
     * Perform the "explore" action on the item corresponding to the provided id.
     * <br><br>
     * 
     * @param itemId
     * @throws CommunicationException
     */
    public void explore(long itemId) throws CommunicationException {
        execVerb("explore", itemId);
    }

    private void sendMessage(Message message) throws CommunicationException {
        // m_messenger is set by the constructor and cleared only by disconnect(), so this is the
        // path taken for use after disconnecting.
        if (m_messenger == null) {
            throw new CommunicationException(CommunicationException.Code.NoConnection);
        }
        try {
            m_messenger.send(message);
        } catch (RemoteException ex) {
            // A failed remote end surfaces as RemoteException and is rethrown with the cause
            // attached.
            throw new CommunicationException(CommunicationException.Code.RemoteException, ex);
        }
    }

    /**
     * Tracks one bind attempt. Android delivers ServiceConnection callbacks on the main thread,
     * and the timeout runs on a main-looper Handler, so the three flags are only touched on that
     * thread.
     */
    private static final class ServerConnection implements ServiceConnection {
        /**
         * Milliseconds, as taken by postDelayed.
         */
        private static final long CONNECT_TIMEOUT = 5000;
        private final ConnectionCallback m_callback;
        private final Context m_context;
        private final Handler m_handler;
        private boolean m_errored;
        private boolean m_connected;
        private boolean m_disconnected;

        ServerConnection(Context context, ConnectionCallback callback) {
            m_callback = callback;
            m_context = context;
            m_handler = new Handler(Looper.getMainLooper());
        }

        boolean bind(Intent intent, int flags) {
            boolean result = m_context.bindService(intent, this, flags);
            if (result) {
                // The runnable is never removed. It always fires five seconds after a successful
                // bind, and onTimeout decides whether it still matters.
                m_handler.postDelayed(new Runnable() {
                    public void run() {
                        onTimeout();
                    }
                }, CONNECT_TIMEOUT);
            }

            return result;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // After a timeout or a construction failure, a late connection is ignored. If the
            // service restarts after connecting, this runs again and the caller receives a second,
            // new CMSActionService.
            if (!m_errored) {
                CMSActionService actionService = null;
                try {
                    actionService = new CMSActionService(m_context, this, new Messenger(service));
                    // Set before onConnect so that a timeout firing afterwards does nothing.
                    m_connected = true;
                } catch (Throwable thrown) {
                    m_errored = true;
                    m_callback.onConnectException(thrown);
                    // Unbinds only after the caller has been told. m_errored keeps any later
                    // onServiceConnected from reporting success.
                    m_context.unbindService(this);
                    return;
                }
                // Called outside the try, so an exception from the caller's onConnect propagates
                // instead of being reported as a connection failure.
                m_callback.onConnect(actionService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A disconnect before any successful connection is not reported here; the pending
            // timeout reports it as a TimeoutException instead.
            if (m_connected) {
                m_disconnected = true;
                m_callback.onDisconnect();
            }
        }

        private void onTimeout() {
            // Once connected, the timeout is a no-op. Otherwise the connection is unbound first,
            // and the caller then gets a TimeoutException through onConnectException.
            if (!m_connected && !m_disconnected) {
                m_errored = true;
                m_context.unbindService(this);
                m_callback.onConnectException(new TimeoutException("connection timed out"));
            }
        }
    }

    private Context m_context;
    private ServiceConnection m_connection;
    private Messenger m_messenger;
}
