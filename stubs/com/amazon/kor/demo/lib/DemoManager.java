// Stand-in for the device's demo (in-store) mode manager. Demo mode is off until the host turns it
// on with the static DemoManager.setDemo(true).
package com.amazon.kor.demo.lib;

import android.content.Context;

public class DemoManager {

    private static volatile boolean demo;

    public DemoManager(Context context) {
    }

    public boolean isDemo() {
        return demo;
    }

    /** Host side: turns demo mode on or off for the whole device. */
    public static void setDemo(boolean on) {
        demo = on;
    }
}
