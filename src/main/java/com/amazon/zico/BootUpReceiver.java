package com.amazon.zico;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.zico.service.LocalFileObserverService;
import com.amazon.zico.task.BackgroundUpdateThread;
import com.amazon.zico.util.LogUtil;

import org.slf4j.Logger;

/**
 * BroadcastReceiver registered for {@link android.content.Intent#ACTION_BOOT_COMPLETED}
 * Starts {@link com.amazon.zico.service.LocalFileObserverService} service on device boot up.
 *
 */
public class BootUpReceiver extends BroadcastReceiver {

    private static final Logger LOG = LogUtil.getLogger(BootUpReceiver.class);

    /**
     * Any intent delivered here is handled without checking its action. The file observer service
     * is started first, then background updates are requested.
     */
    @Override
    public void onReceive(Context context, Intent i) {
        LOG.debug("onReceive: starting LocalFileObserverService!");
        Intent mServiceIntent = new Intent(context, LocalFileObserverService.class);
        // Start service to register observers for local files
        context.startService(mServiceIntent);

        // If needed, trigger a background update thread to be scheduled
        BackgroundUpdateThread.startUpdates();
    }

}
