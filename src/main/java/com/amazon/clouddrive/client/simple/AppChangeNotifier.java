/*
 * Keeps one process-wide notifier that passes failure reports about adding a folder, or moving
 * into a folder, to every registered listener. Callers get the shared instance through getInstance
 * and register an OnAppChangeListener. The code that hits the failure then calls the matching
 * notify method, which dispatches to a snapshot of the listener list. SimpleAppChangeListener
 * gives empty callbacks, so a listener can override only the ones it needs.
 */
package com.amazon.clouddrive.client.simple;

import java.util.Vector;

public class AppChangeNotifier {
    public interface OnAppChangeListener {
        void onNetworkUnavailableForAddingFolder(String folderName);
        void onUnknownExceptionForAddingFolder(String folderName);
        void onNetworkUnavailableForMovingToFolder(String folderName);
        void onUnknownExceptionForMovingToFolder(String folderName);
    }

    public static class SimpleAppChangeListener implements OnAppChangeListener {
        @Override
        public void onNetworkUnavailableForAddingFolder(String folderName) {
            // NOOP
        }

        @Override
        public void onUnknownExceptionForAddingFolder(String folderName) {
            // NOOP
        }

        @Override
        public void onNetworkUnavailableForMovingToFolder(String fileName) {
            // NOOP
        }

        @Override
        public void onUnknownExceptionForMovingToFolder(String fileName) {
            // NOOP
        }
    }
    
    /**
     * Created lazily on first use; both static methods lock the class, so concurrent first calls
     * create only one instance.
     */
    private static AppChangeNotifier sInstance = null;
    
    private Vector<OnAppChangeListener> mOnAppChangeListeners = new Vector<AppChangeNotifier.OnAppChangeListener>();
    
    public synchronized static void initialize() {
        if (sInstance == null) {
            sInstance = new AppChangeNotifier();
        }
    }
    
    public synchronized static AppChangeNotifier getInstance() {
        if (sInstance == null) {
            // Calling initialize here re-enters the class lock already held by getInstance, which
            // Java monitors allow because they are reentrant.
            initialize();
        }
        
        return sInstance;
    }
    
    public void addListener(OnAppChangeListener objectChangeListener) {
        mOnAppChangeListeners.add(objectChangeListener);
    }
    
    public void removeListener(OnAppChangeListener objectChangeListener) {
        mOnAppChangeListeners.remove(objectChangeListener);
    }
    
    /**
     * Dispatching over an array snapshot lets a listener add or remove listeners from inside its
     * callback without disturbing the loop in progress.
     */
    private OnAppChangeListener[] getListenersCopy() {
        OnAppChangeListener[] listeners = new OnAppChangeListener[mOnAppChangeListeners.size()];
        mOnAppChangeListeners.toArray(listeners);
        return listeners;
    }
    
    /**
     * Synchronized on the instance, so the four notify loops never run at the same time; a
     * listener that blocks holds up every other notification.
     */
    public synchronized void notifyNetworkUnavailableForAddingFolder(String folderName) {
        for (OnAppChangeListener listener : getListenersCopy()) {
            listener.onNetworkUnavailableForAddingFolder(folderName);
        }
    }
    
    public synchronized void notifyUnknownExceptionForAddingFolder(String folderName) {
        for (OnAppChangeListener listener : getListenersCopy()) {
            listener.onUnknownExceptionForAddingFolder(folderName);
        }
    }
    
    public synchronized void notifyNetworkUnavailableForMovingToFolder(String fileName) {
        for (OnAppChangeListener listener : getListenersCopy()) {
            listener.onNetworkUnavailableForMovingToFolder(fileName);
        }
    }
    
    public synchronized void notifyUnknownExceptionForMovingToFolder(String fileName) {
        for (OnAppChangeListener listener : getListenersCopy()) {
            listener.onUnknownExceptionForMovingToFolder(fileName);
        }
    }
}
