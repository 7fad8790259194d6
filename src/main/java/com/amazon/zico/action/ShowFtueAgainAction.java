/*
 * Reopens the first-use screens from the side panel by starting an implicit intent from the
 * application context, and then counts the click in metrics. The class keeps no state beyond its
 * injected collaborators.
 */
package com.amazon.zico.action;

import android.content.Context;
import android.content.Intent;

import com.amazon.zico.app.ForApplication;
import com.amazon.zico.manager.UserAccountManager;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Side panel: shows the "add documents" first-use screens again.
 */
public class ShowFtueAgainAction {

    private static final Logger LOG = LogUtil.getLogger(ShowFtueAgainAction.class);

    private final Context context;
    private final UserAccountManager userAccountManager;

    @Inject
    public ShowFtueAgainAction(@ForApplication Context context, UserAccountManager userAccountManager) {
        this.context = context;
        this.userAccountManager = userAccountManager;
    }

    public void execute() {
        LOG.info("launchFtueShowAgain");

        // The screens are shown only when an account is registered. The metric is counted either
        // way.
        if (userAccountManager.isRegistered()) {
            Intent intent = new Intent("com.amazon.zico.action.FtueShowAgain");
            // The application context has no task of its own, so an activity started from it needs
            // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags already on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        MetricsUtil.incrementMetricCount(MetricsUtil.LN_FTU_AGAIN);
    }
}
