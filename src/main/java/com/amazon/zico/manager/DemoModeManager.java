/*
 * Reports whether the device is in demo mode and shows a short notice toast for the cloud tab.
 */
package com.amazon.zico.manager;

import android.content.Context;
import android.widget.Toast;

import com.amazon.kor.demo.lib.DemoManager;
import com.amazon.zico.lib.R;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DemoModeManager extends AbstractManager {

    /**
     * Set only by member injection after construction, so showCloudTabNotice depends on injection
     * having completed.
     */
    @Inject
    Context context;

    private final DemoManager demoManager;

    @Inject
    public DemoModeManager(Context context) {
        demoManager = new DemoManager(context);
    }

    public boolean isDemo() {
        return demoManager.isDemo();
    }

    public void showCloudTabNotice() {
        final String msg = context.getResources().getString(R.string.demo_mode_notify);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
