package com.amazon.zico.i18n;

import android.os.AsyncTask;

import com.amazon.zico.util.LogUtil;
import com.ibm.icu.text.AlphabeticIndex;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * Per-locale singleton around an ICU AlphabeticIndex, built on a background thread; callers must
 * handle null until it exists.
 */
public class AlphabeticIndexAdapter {
    private static final Logger LOG = LogUtil.getLogger(AlphabeticIndexAdapter.class);

    // guarded by the class lock (static synchronized methods)
    private static AlphabeticIndexAdapter instance = null;
    private static Locale instanceLocale = null;

    private AlphabeticIndex<String> alphabeticIndex;

    /**
     * Get the instance for the default locale, which will be set up asynchronously if necessary.
     * If the instance is not yet initialized, getInstance will return null.
     *
     * Also the instance will be reset/recreated if the default locale changes.
     */
    public static synchronized AlphabeticIndexAdapter getInstance() {
        // The first call only starts the build and returns null; later calls return the instance
        // once setInstanceSync has run.
        if (instance == null) {
            setInstanceAsyncIfNecessary();
            return null;
        } else {
            Locale systemLocale = Locale.getDefault();
            // A null default locale keeps the current instance. A different locale drops it and
            // starts a rebuild, so this call returns null.
            if (systemLocale != null && !systemLocale.equals(instanceLocale)) {
                resetInstance();
                // will return null
            } else {
                return instance;
            }

            return null;
        }
    }

    public static synchronized void resetInstance() {
        instance = null;
        instanceLocale = null;
        setInstanceAsyncIfNecessary();
    }

    /**
     * The index is built on the shared AsyncTask thread pool rather than the serial executor.
     */
    private static synchronized void setInstanceAsyncIfNecessary() {
        if (instance == null) {
            LOG.debug("AlphabeticIndex instance was null; starting new thread to build one");
            (new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    try {
                        // Any exception leaves instance null, so the next getInstance call starts
                        // another attempt.
                        setInstanceSync();
                    } catch (Exception e) {
                        LOG.error("Exception creating AlphabeticIndex", e);
                    }
                    return null;
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the index without the class lock and takes the lock only to publish it, so
     * getInstance calls do not block while the index is built.
     */
    private static void setInstanceSync() {
        Locale currentLocale = Locale.getDefault();
        AlphabeticIndexAdapter built = new AlphabeticIndexAdapter(currentLocale);
        synchronized (AlphabeticIndexAdapter.class) {
            instance = built;
            // Records the locale actually used, which getInstance compares against later.
            instanceLocale = currentLocale;
        }
    }

    /**
     * Constructing an AlphabeticIndex is expensive, so this is done on a background thread.
     *
     * getInstance() should be used instead.
     */
    private AlphabeticIndexAdapter(Locale locale) {
        this.alphabeticIndex = new AlphabeticIndex<String>(locale);
    }

    public List<String> getBucketLabels() {
        return this.alphabeticIndex.getBucketLabels();
    }

    public int getBucketCount() {
        return this.alphabeticIndex.getBucketCount();
    }

    public int getBucketIndex(String element) { return this.alphabeticIndex.getBucketIndex(element); }
}
