/*
 * Fills an FTUE screen into the injected activity. The title and description go into the
 * activity's text views with the product name placeholder substituted. A close button is wired to
 * finish the activity, and its touch area is enlarged. The activity must be injected before init
 * is called.
 */
package com.amazon.zico.view;

import android.view.View;
import android.widget.TextView;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.FtueScreen;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.TextFormatter;
import com.amazon.zico.util.ViewUtil;
import com.google.common.base.Preconditions;

import javax.inject.Inject;

import org.slf4j.Logger;

public class BaseFtueTopicView implements FtueTopicView
{

    /*
     * Static Logger instance
     */
    private static final Logger LOG = LogUtil.getLogger(BaseFtueTopicView.class);

    /*
     * Injected members
     */

    @Inject
    AbstractActivity activity;

    /*
     * Implementation of FtueTopicView interface
     */

    @Override
    public void init(final FtueScreen ftueScreen)
    {
        LOG.trace("init: screen={}", ftueScreen);
        // Fails with NullPointerException if init runs before injection has set the activity.
        Preconditions.checkNotNull(this.activity);

        final TextView titleText = (TextView) this.activity.findViewById(R.id.ftue_title);
        final TextView descriptionText = (TextView) this.activity.findViewById(R.id.ftue_description);

        // Uses longTitle rather than a short title. Every "$(pn)" in either text becomes the
        // product name.
        titleText.setText(TextFormatter.pnFormat(this.activity, ftueScreen.longTitle));
        descriptionText.setText(TextFormatter.pnFormat(this.activity, ftueScreen.description));

        final View closeButton = this.activity.findViewById(R.id.ftue_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Closing finishes the whole hosting activity, not just this topic's views.
                BaseFtueTopicView.this.activity.finish();
            }
        });

        // Grows the button's hit area by touch_border through a TouchDelegate posted to its
        // parent.
        ViewUtil.expandTouchRect(closeButton);
    }

}
