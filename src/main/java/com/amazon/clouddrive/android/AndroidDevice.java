/*
 * Collects identity and hardware details of the running Android device for building the drive
 * client's device identifier and for reporting. A single process-wide instance holds the
 * application Context. It copies the Build model, serial, board, brand, CPU ABI, display id,
 * release and manufacturer into fields when it is constructed. The connectivity, telephony, window
 * and package queries ask the system service again on every call. The static helpers take their
 * own Context and need no instance.
 */
package com.amazon.clouddrive.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.amazon.zico.util.LogUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.slf4j.Logger;

public class AndroidDevice {
    private static final Logger LOG = LogUtil.getLogger(AndroidDevice.class);
    /**
     * Created by the first getInstance call and never replaced or cleared afterwards.
     */
    private static AndroidDevice instance = null;

    private Context context;

    /**
     * Model and serial are copied when the instance is built; ADriveManager.getClient pairs them
     * into the DeviceId it sends with every request.
     */
    private String deviceTypeId = Build.MODEL;
    private String deviceId = Build.SERIAL;

    /**
     * Build values are fixed for the life of the process, so these copies always match what
     * reading Build directly would return.
     */
    private final String CHIPSET = Build.BOARD;
    private final String OS_FLAVOR = Build.BRAND;
    private final String INSTRUCTION_SET = Build.CPU_ABI;
    private final String OS_BUILD_ID = Build.DISPLAY;
    private final String OS_VERSION = Build.VERSION.RELEASE;
    private final String MANUFACTURER = Build.MANUFACTURER;
    private final String MODEL = Build.MODEL;

    private AndroidDevice(final Context context) {
        this.context = context;

    }

    /**
     * Synchronized so two threads can't each build an instance. Only the application Context is
     * kept, so the singleton doesn't pin whichever Activity or Service called first. Contexts
     * passed on later calls are ignored.
     */
    public static synchronized AndroidDevice getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidDevice(context.getApplicationContext());
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFirmwareVersion() {
        return OS_BUILD_ID;
    }

    public String getChipSet() {
        return CHIPSET;
    }

    public String getInstructionSet() {
        return INSTRUCTION_SET;
    }

    public String getManufacturer() {
        return MANUFACTURER;
    }

    public String getModel() {
        return MODEL;
    }

    public String getOSVersion() {
        return OS_VERSION;
    }

    public String getOSFlavor() {
        return OS_FLAVOR;
    }

    /**
     * Looks up TelephonyManager on each call and returns the name of the registered network
     * operator.
     */
    public String getCarrier() {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Returns null when there is no active network; otherwise the platform's type name for it, for
     * example "WIFI" or "MOBILE".
     */
    public String getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ni == null ? null : ni.getTypeName();
    }

    /**
     * Returns null when the window service is unavailable, so callers must check the result.
     */
    public static Display getDisplayInfo(Context c) {
        WindowManager wm = (WindowManager) c
                .getSystemService(Context.WINDOW_SERVICE);
        return wm == null ? null : wm.getDefaultDisplay();
    }

    /**
     * True only when an active network exists and is actually connected, not merely connecting.
     */
    public static boolean hasNetworkConnection(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Defaults to false when no ConnectivityManager is available; otherwise reports the
     * system-wide background data preference.
     */
    public static boolean isBackgroundSyncEnabled(final Context context) {
        boolean result = false;
        ConnectivityManager connectivityManger = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManger != null) {
            result = connectivityManger.getBackgroundDataSetting();
        }

        return result;
    }

    public String getIPAddress() {
        return getLocalIPAddress();
    }

    /**
     * Walks every interface and each of its addresses in enumeration order and returns the text of
     * the first non-loopback one, which may be IPv4 or IPv6. It returns null when only loopback
     * addresses exist or when enumeration throws SocketException.
     */
    private String getLocalIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            return null;
        }
        return null;
    }

    /**
     * Always returns null on this platform and never actually throws the declared exception.
     */
    public String getIsp() throws UnsupportedOperationException {
        // Android we don't have access to ISP information
        return null;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    /**
     * Asks PackageManager whether the platform declares the camera feature, which on Android means
     * a camera facing away from the screen.
     */
    public boolean hasCamera() {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }
}
