/*
 * Opens the library list filtered to one SourceGroup and counts a metric whose name is built from
 * that group's name.
 */
package com.amazon.zico.action;

import android.content.Context;

import com.amazon.zico.app.ForApplication;
import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.model.SourceGroup;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Side panel: shows the documents list of a source group.
 */
public class ShowLibraryAction {

    private static final Logger LOG = LogUtil.getLogger(ShowLibraryAction.class);

    private final Context context;

    @Inject
    public ShowLibraryAction(@ForApplication Context context) {
        this.context = context;
    }

    /**
     * sourceGroup must not be null, because its name() is read for the log line before anything is
     * started.
     */
    public void execute(SourceGroup sourceGroup) {
        LOG.info("showDocumentsList: {}", sourceGroup.name());
        // The library intent carries FLAG_ACTIVITY_NEW_TASK, which a start from the application
        // context needs.
        context.startActivity(IntentFactory.newLibraryIntent(sourceGroup));
        // For example, the metric name is "LeftNav_ALL_DOCS" for the ALL_DOCS group.
        MetricsUtil.incrementMetricCount(MetricsUtil.LN_DOCUMENTS_PREFIX + sourceGroup.name());
    }
}
