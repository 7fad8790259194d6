/*
 * Prepares the screen for users who have not registered. init formats the title from a string
 * resource and hooks the register button to the registration topic link.
 */
package com.amazon.zico.view;

import android.view.View;
import android.widget.TextView;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.FtueTopic;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.TextFormatter;
import com.amazon.zico.widget.FtueTopicLink;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * View implementation for the FTUE experience for unregistered users.
 */
public class FtueUnregisteredView {
    private static final Logger LOG = LogUtil.getLogger(FtueUnregisteredView.class);

    @Inject
    AbstractActivity activity;

    public void init() {
        LOG.trace("init");

        // The layout must contain this view, since it is used without a null check; the register
        // button below is optional.
        final TextView titleView = (TextView) activity.findViewById(R.id.ftue_registered_title);
        final String title = TextFormatter.pnFormat(activity, R.string.ftue_register);
        titleView.setText(title);

        final View registerButton = activity.findViewById(R.id.ftue_register_button);

        if (registerButton != null) {
            // Each init call replaces any earlier listener on the button.
            registerButton.setOnClickListener(new FtueTopicLink.OnClickListener(activity, FtueTopic.REGISTER));
        }
    }
}
