/*
 * Opens the settings screen from the side panel with an implicit intent started from the
 * application context, and then counts the click.
 */
package com.amazon.zico.action;

import android.content.Context;
import android.content.Intent;

import com.amazon.zico.app.ForApplication;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Side panel: shows the settings.
 */
public class ShowSettingsAction {

    private static final Logger LOG = LogUtil.getLogger(ShowSettingsAction.class);

    private final Context context;

    @Inject
    public ShowSettingsAction(@ForApplication Context context) {
        this.context = context;
    }

    public void execute() {
        LOG.info("launchSettings");

        Intent intent = new Intent("com.amazon.zico.action.ShowSettings");
        // This flag is required for a start from the application context. addFlags keeps any flags
        // already set on the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        MetricsUtil.incrementMetricCount(MetricsUtil.LN_SETTINGS);
    }
}
