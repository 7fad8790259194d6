/*
 * Turns the auto-save choice from the out-of-box setup broadcast into the app's auto-upload
 * setting. Any other action leaves the setting untouched.
 */
package com.amazon.zico.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.zico.manager.CloudDriveManager;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.util.LogUtil;

import javax.inject.Inject;

import org.slf4j.Logger;

public class OutOfBoxExperienceReceiver extends AbstractBroadcastReceiver {

    private static final Logger LOG = LogUtil.getLogger(OutOfBoxExperienceReceiver.class);

    @Inject
    SettingsManager settingsManager;

    @Inject
    CloudDriveManager cloudDriveManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LOG.trace("Got intent: " + intent.getAction());

        // Both manager fields stay null until this runs. Later broadcasts to the same instance
        // skip re-injection.
        ensureInstanceIsInjected();

        // Auto upload is only enabled when the user chose to auto-save documents and uploads are supported
        if (intent.getAction().equals("com.amazon.kindle.otter.oobe.ENABLE_AUTO_SAVE")) {
            final Bundle bundle = intent.getExtras();
            // Missing extras, or a missing DOCS key, count as not choosing auto-save.
            final boolean autoSaveDocs = bundle != null && bundle.getBoolean("DOCS", false);
            // For example, DOCS=true with supportsNewFileUpload() false still stores false. The
            // setting is written on every matching broadcast, so it can also switch auto upload
            // off.
            final boolean autoUploadEnabled = autoSaveDocs && cloudDriveManager.supportsNewFileUpload();
            LOG.trace("autoSaveDocs: {}, autoUploadEnabled: {}", autoSaveDocs, autoUploadEnabled);
            settingsManager.setAutoUploadEnabled(autoUploadEnabled);
        }
    }
}
