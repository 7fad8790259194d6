package com.amazon.clouddrive.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.clouddrive.android.AndroidDevice;
import com.amazon.zico.util.LogUtil;

import org.slf4j.Logger;

/**
 * Singleton class that answers questions about the network connectivity of the
 * device.
 */
public class NetworkConnectivity {
    private static final Logger LOG = LogUtil.getLogger(NetworkConnectivity.class);

    /** The enumeration of connection type. */
    public enum ConnectionType {
        NONE, WAN, WIFI
    }

    /** The singleton instance for network connectivity. */
    private static NetworkConnectivity sInstance = null;
    /** The Android Context. */
    private Context mContext = null;

    /**
     * Initialize the singleton instance of network connectivity.
     * 
     * @param context
     *            the Android context
     */
    public static synchronized void initialize(Context context) {
        // Later calls are ignored, so the first context passed is kept for the life of the
        // process.
        if (sInstance == null) {
            sInstance = new NetworkConnectivity(context);
        }
    }

    public static synchronized NetworkConnectivity getInstance() {
        if (sInstance == null) {
            // Only logged: callers get null before initialize() and fail on first use.
            LOG.error("sInstance is null");
        }
        return sInstance;
    }

    /**
     * Constructor.
     * 
     * @param context
     *            the Android context
     */
    public NetworkConnectivity(Context context) {
        // The singleton holds this context for its whole lifetime, so an application context is
        // the fitting one to pass.
        this.mContext = context;
    }

    /**
     * Identify if the device has an established network connection.
     * 
     * @return true if the device has an established network connection, false
     *         otherwise.
     */
    public boolean deviceHasNetworkConnection() {
        return AndroidDevice.hasNetworkConnection(mContext);
    }

    /**
     * Get the type of network connection available on this device.
     * 
     * @return the ConnectionType of this device
     */
    public ConnectionType getConnectionType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; the check below treats that as NONE.
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        ConnectionType connectionType = ConnectionType.NONE;

        // 'isConnected()' implies 'isConnectedOrConnecting()'
        if (netInfo != null && netInfo.isConnected()) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = ConnectionType.WIFI;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionType = ConnectionType.WAN;
            } else {
                // Connected networks of other types, such as Ethernet, are still reported as NONE.
                LOG.warn("Found unknown network type: " + netInfo.getType() + " ("
                        + netInfo.getTypeName() + ")");
                connectionType = ConnectionType.NONE;
            }
        } else {
            connectionType = ConnectionType.NONE;
        }

        return connectionType;
    }
}
