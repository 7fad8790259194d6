// Stand-in for the device crash reporting set-up; the stand-in reports nothing, so set-up is a
// no-op.
package com.amazon.dcp.metrics;

import android.content.Context;

public final class CrashDetectionHelper {

    private CrashDetectionHelper() {
    }

    public static void setUpCrashDetection(Context context) {
    }
}
