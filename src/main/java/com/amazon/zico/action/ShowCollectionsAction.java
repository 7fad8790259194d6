/*
 * Opens the collections screen by starting an activity for an action string, logging the launch
 * first and counting it in the metrics afterwards.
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
 * Side panel: shows the document collections.
 */
public class ShowCollectionsAction {

    private static final Logger LOG = LogUtil.getLogger(ShowCollectionsAction.class);

    private final Context context;

    @Inject
    public ShowCollectionsAction(@ForApplication Context context) {
        this.context = context;
    }

    public void execute() {
        LOG.info("launchCollections");

        Intent intent = new Intent("com.amazon.kindle.otter.action.SHOW_DOC_COLLECTIONS");
        // FLAG_ACTIVITY_NEW_TASK is required because the injected context is the application
        // context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // If no activity handles the action, startActivity throws ActivityNotFoundException and
        // the metric below is not counted.
        context.startActivity(intent);
        MetricsUtil.incrementMetricCount(MetricsUtil.LN_COLLECTIONS);
    }
}
