/*
 * Sets up the full first-run topic list in the activity's layout. init looks up the topic group,
 * reads the account's marketplace id and walks the group's children. Each topic widget is switched
 * to full mode and shown only when its topic is in the supported set and applies to that
 * marketplace. A shown widget also gets the device email when one is present, and children that
 * are not topic widgets are left unchanged.
 */
package com.amazon.zico.view;

import android.view.View;
import android.view.ViewGroup;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.lib.R;
import com.amazon.zico.manager.UserAccountManager;
import com.amazon.zico.model.FtueTopic;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.widget.FtueTopicWidget;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.EnumSet;

import javax.inject.Inject;

import org.slf4j.Logger;

public class FtueFullView {

    private static final Logger LOG = LogUtil.getLogger(FtueFullView.class);

    @Inject
    AbstractActivity activity;

    @Inject
    UserAccountManager userAccountManager;

    public void init(EnumSet<FtueTopic> supportedTopics, Optional<String> deviceEmail) {
        LOG.trace("init: supportedTopics={}, deviceEmail={}", supportedTopics, deviceEmail);

        // Assumes the layout holds the full topic view; if it is missing, the next lookup throws
        // NullPointerException.
        final View me = activity.findViewById(R.id.ftue_full);
        final ViewGroup topicLinksGroup = (ViewGroup) me.findViewById(R.id.ftue_item_group);
        final String marketplaceId = userAccountManager.getUserAccountMarketplaceId();

        // Both must exist before the loop, and the marketplace id feeds every visibility check.
        Preconditions.checkNotNull(topicLinksGroup);
        Preconditions.checkNotNull(marketplaceId);

        // Initialize topic link buttons: Set each FTUE topic widget to full mode and hide it
        // if it is not supported.

        for (int i = 0; i < topicLinksGroup.getChildCount(); i++) {
            final View view = topicLinksGroup.getChildAt(i);
            if (view instanceof FtueTopicWidget) {
                final FtueTopicWidget topicWidget = (FtueTopicWidget) view;
                final FtueTopic topic = topicWidget.getTopic();
                topicWidget.setFullMode(true);
                // For example, a topic that is in supportedTopics but does not apply to the
                // account's marketplace is still set to GONE.
                final boolean topicWidgetVisible = supportedTopics.contains(topic)
                        && topic.appliesToMarketplace(marketplaceId);
                view.setVisibility(topicWidgetVisible ? View.VISIBLE : View.GONE);
                // Hidden widgets never receive the email, so a hidden widget or an absent email
                // leaves the widget's email unset.
                if (topicWidgetVisible && deviceEmail.isPresent()) {
                    topicWidget.setDeviceEmail(deviceEmail.get());
                }
            }
        }
    }
}
