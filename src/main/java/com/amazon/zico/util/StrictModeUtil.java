/*
 * Installs default StrictMode policies and amends the active ones in place. setDefaultPolicy must
 * run on the main thread. It gives that thread a policy that detects every violation and then logs
 * it, flashes the screen and kills the process. It also sets a VM policy that kills the process on
 * leaked SQLite, closeable or registration objects. The public amend methods copy the current
 * policy into a builder, apply one change and reinstall the result, so earlier settings are kept.
 */
package com.amazon.zico.util;

import android.os.StrictMode;

import com.google.common.base.Function;

import org.slf4j.Logger;

/**
 * Util to set up default strict mode policy.
 */
public final class StrictModeUtil {
    private static final Logger LOG = LogUtil.getLogger(StrictModeUtil.class);

    private StrictModeUtil() {
    }


    public static void setDefaultPolicy() {
        ThreadUtil.checkMainThread();

        setDefaultMainThreadPolicy();
        setDefaultVmPolicy();
    }


    /**
     * The penalties are whatever the current VM policy already has, so after setDefaultPolicy an
     * exceeded limit is logged and kills the process.
     */
    public static void setClassInstanceLimit(final Class cls, final int instanceLimit) {
        amendVmPolicy(new Function<StrictMode.VmPolicy.Builder, StrictMode.VmPolicy.Builder>() {
            @Override
            public StrictMode.VmPolicy.Builder apply(StrictMode.VmPolicy.Builder builder) {
                return builder.setClassInstanceLimit(cls, instanceLimit);
            }
        });
    }


    /**
     * Permit network access on the current thread.
     */
    public static void permitNetwork() {
        // Thread policies are per thread, so only the calling thread may use the network; every
        // other detection stays in force.
        amendThreadPolicy(new Function<StrictMode.ThreadPolicy.Builder, StrictMode.ThreadPolicy.Builder>() {
            @Override
            public StrictMode.ThreadPolicy.Builder apply(StrictMode.ThreadPolicy.Builder builder) {
                return builder.permitNetwork();
            }
        });
    }


    private static void amendThreadPolicy(Function<StrictMode.ThreadPolicy.Builder, StrictMode.ThreadPolicy.Builder> policyChange) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder(oldPolicy);
        StrictMode.ThreadPolicy newPolicy = policyChange.apply(builder).build();
        StrictMode.setThreadPolicy(newPolicy);
    }


    private static void amendVmPolicy(Function<StrictMode.VmPolicy.Builder, StrictMode.VmPolicy.Builder> policyChange) {
        StrictMode.VmPolicy oldPolicy = StrictMode.getVmPolicy();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder(oldPolicy);
        StrictMode.VmPolicy newPolicy = policyChange.apply(builder).build();
        StrictMode.setVmPolicy(newPolicy);
    }

    private static void setDefaultMainThreadPolicy() {
        LOG.trace("setDefaultMainThreadPolicy");
        ThreadUtil.checkMainThread();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectAll()
            .penaltyLog()
            .penaltyFlashScreen()
            .penaltyDeath()
            .build());
    }


    private static void setDefaultVmPolicy() {
        LOG.trace("setDefaultVmPolicy");
        // Building from LAX means only the three listed leak checks are enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(StrictMode.VmPolicy.LAX)
            .detectLeakedSqlLiteObjects()
            .detectLeakedClosableObjects()
            .detectLeakedRegistrationObjects()
            .penaltyLog()
            .penaltyDeath()
            .build());
    }
}
