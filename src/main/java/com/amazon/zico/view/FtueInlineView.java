/*
 * Sets up the inline first-use panel once per instance. init finds the panel and its close control
 * in the injected activity's layout. When both exist, clicking the close control hides the panel
 * and records the dismissal through the settings manager. Fields must be injected before init
 * runs.
 */
package com.amazon.zico.view;

import android.view.View;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.lib.R;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.ViewUtil;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * View implementation for the inline FTUE experience.
 */
public class FtueInlineView {
    private static final Logger LOG = LogUtil.getLogger(FtueInlineView.class);

    @Inject
    AbstractActivity activity;

    @Inject
    SettingsManager settingsManager;

    private boolean initialized = false;

    public void init() {
        LOG.trace("init");

        if (!initialized) {
            final View inlineFtue = activity.findViewById(R.id.ftue_inline);
            // closeView can only be non-null when inlineFtue is, so the click handler uses
            // inlineFtue without a check.
            final View closeView = (inlineFtue != null) ? inlineFtue.findViewById(R.id.ftue_close) : null;

            if (closeView != null) {
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inlineFtue.setVisibility(View.GONE);
                        settingsManager.setFtueDismissed(true);
                    }
                });

                ViewUtil.expandTouchRect(closeView);
            }
            // This is set even when the panel or close view is missing, so later init calls do not
            // retry the lookup.
            initialized = true;
        }
    }
}
