package com.amazon.zico.metrics;

import com.amazon.android.trapz.TLogger;
import com.amazon.android.trapz.TLoggerFactory;

/**
 * The progress flags are plain static fields with no synchronization.
 */
public class FluidityMetrics {
    private static final String ALL_TO_SEARCH = "AllToUnifiedSearch"; //$NON-NLS-1$
    private static final String DEVICE_TO_CLOUD = "DocsDeviceToCloud"; //$NON-NLS-1$
    private static final String CLOUD_TO_DEVICE = "DocsCloudToDevice"; //$NON-NLS-1$
    private static final String DOCS_FROM_HOME = "DocsFromHome"; //$NON-NLS-1$
    private static final String KINDLE_OPEN = "KindleOpen"; //$NON-NLS-1$
    private static final String APP_NAME = "com.amazon.zico"; //$NON-NLS-1$
    private static final String ON_START_SUFFIX = "-start"; //$NON-NLS-1$
    private static final String ON_END_SUFFIX = "-end"; //$NON-NLS-1$

    /**
     * Must stay declared above the trace id fields. Static fields initialise in order, and the ids
     * call tlog.
     */
    private static final TLogger tlog = TLoggerFactory.getLogger(APP_NAME).enableLog(true).enableTrapz(true);

    private static boolean appStartInProgress = false;
    private static boolean switchToCloudInProgress = false;
    private static boolean switchToDeviceInProgress = false;

    // Trace ids
    private static final int allToSearch_start_tid = tlog.getTraceId(ALL_TO_SEARCH + ON_START_SUFFIX);
    private static final int cloudToDevice_start_tid = tlog.getTraceId(CLOUD_TO_DEVICE + ON_START_SUFFIX);
    private static final int cloudToDevice_end_tid = tlog.getTraceId(CLOUD_TO_DEVICE + ON_END_SUFFIX);
    private static final int deviceToCloud_start_tid = tlog.getTraceId(DEVICE_TO_CLOUD + ON_START_SUFFIX);
    private static final int deviceToCloud_end_tid = tlog.getTraceId(DEVICE_TO_CLOUD + ON_END_SUFFIX);
    private static final int docsFromHome_end_tid = tlog.getTraceId(DOCS_FROM_HOME + ON_END_SUFFIX);
    private static final int kindleOpen_start_tid = tlog.getTraceId(KINDLE_OPEN + ON_START_SUFFIX);

    private FluidityMetrics() {
    }

    /** Marks that the app start is in progress. */
    public static void logAppStartBegin() {
        appStartInProgress = true;
    }

    /** Trapz event to notify that docs were displayed after the app start */
    public static void logAppStartFinish() {
        // The end event is logged on every call whether or not a start was marked; the flag is
        // only cleared.
        tlog.l(docsFromHome_end_tid);
        if (appStartInProgress) {
            appStartInProgress = false;
        }
    }

    /** Trapz event to notify that a search was started. */
    public static void logSearchStart() {
        tlog.l(allToSearch_start_tid);
    }

    /** Trapz event to notify that user is trying to switch from cloud view into device view */
    public static void logSwitchToDeviceStart() {
        tlog.l(cloudToDevice_start_tid);
        switchToDeviceInProgress = true;
    }

    /** Trapz event to notify that we showed the device view after switching from cloud view */
    public static void logSwitchToDeviceEnd() {
        // The end event is emitted only after a matching start. A stray or repeated end logs
        // nothing, and a second start before the end just keeps the flag set.
        if (switchToDeviceInProgress) {
            tlog.l(cloudToDevice_end_tid);
            switchToDeviceInProgress = false;
        }
    }

    /** Trapz event to notify that user is trying to switch from device view into cloud view */
    public static void logSwitchToCloudStart() {
        tlog.l(deviceToCloud_start_tid);
        switchToCloudInProgress = true;
    }

    /**
     * Trapz event to notify that we showed the cloud view after switching from device view
     */
    public static void logSwitchToCloudEnd() {
        if (switchToCloudInProgress) {
            tlog.l(deviceToCloud_end_tid);
            switchToCloudInProgress = false;
        }
    }

    /**
     * Trapz event to notify when user opened a doc
     */
    public static void logDocOpened() {
        // Only a start event is logged for opening a doc; nothing here logs a matching end.
        tlog.l(kindleOpen_start_tid);
    }
}
