/*
 * Keeps at most one background thread that, every 10 seconds, starts the documents updater service
 * and, outside demo mode, also starts the resume-uploads service. Activities register through
 * addListener, which starts the thread if none is running. The loop ends on interrupt, or once
 * demo mode is off and no registered activity remains.
 */
package com.amazon.zico.task;

import android.app.Activity;
import android.content.Intent;

import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.manager.DemoModeManager;
import com.amazon.zico.service.DocumentsUpdaterService;
import com.amazon.zico.util.LogUtil;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;

/**
 * A background thread which lives as long as demo mode is on or activities is not empty.
 */
public class BackgroundUpdateThread extends Thread {
    private static final Logger LOG = LogUtil.getLogger(BackgroundUpdateThread.class);
    /**
     * Weak keys let a collected activity drop out even if removeListener is never called; the
     * synchronized wrapper covers add, remove and size calls from the UI and worker threads.
     */
    private static Set<Activity> activities = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>()));
    private static BackgroundUpdateThread currentThread = null;

    /**
     * Synchronized on the class, so two concurrent callers cannot both see null and start two
     * threads.
     */
    public synchronized static void startUpdates() {
        if (currentThread == null) {
            currentThread = new BackgroundUpdateThread();
            currentThread.start();
        }
    }

    public static void addListener(Activity activity) {
        activities.add(activity);
        startUpdates();
    }

    public static void removeListener(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void run() {
        LegacyZicoApplication appContext = LegacyZicoApplication.getInstance();
        DemoModeManager demoManager = appContext.getDemoManager();

        try {
            // Both conditions are rechecked only after each sleep, so removing the last listener
            // just after a pass keeps the loop running for up to 10 more seconds.
            while (!interrupted() && (demoManager.isDemo() || activities.size() > 0)) {
                appContext.startService(new Intent(appContext, DocumentsUpdaterService.class));
                if (!demoManager.isDemo()) {
                    appContext.startService(IntentFactory.newResumeUploadsIntent(appContext));
                }
                Thread.sleep(10000);
            }
        } catch (InterruptedException e) {
            LOG.error("Docs update interrupted " + this, e);
        } finally {
            // Clearing the slot on every exit path lets a later startUpdates create a fresh
            // thread.
            currentThread = null;
        }
    }
}
