// Stand-in for the device sign-in service's library start-up; the stand-in has nothing to set up.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public final class MAPInit {

    private static final MAPInit INSTANCE = new MAPInit();

    private MAPInit() {
    }

    public static MAPInit getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() {
    }
}
