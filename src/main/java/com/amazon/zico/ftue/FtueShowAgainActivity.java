/*
 * Shows the first-time-use screen again, listing four topics and, when available, the device email
 * address. onCreate sets the layout and initialises the side panel. It then asks the customer
 * attribute store for the current account's device email. Both the success and the error callback
 * post ftueFullView.init to the main thread, passing the email on success and an absent value on
 * error. The injected views and controller must be set before onCreate runs, since it uses them
 * directly.
 */
package com.amazon.zico.ftue;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.controller.DomainController;
import com.amazon.zico.controller.SidePanelController;
import com.amazon.zico.legacy.R;
import com.amazon.zico.model.FtueTopic;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.ThreadUtil;
import com.amazon.zico.view.FtueFullView;
import com.amazon.zico.view.SidePanelView;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.EnumSet;

import javax.inject.Inject;

import org.slf4j.Logger;

public class FtueShowAgainActivity extends AbstractActivity {
    private static final Logger LOG = LogUtil.getLogger(FtueShowAgainActivity.class);
    /**
     * The fixed set of topics passed to the full view in both callback paths.
     */
    private static final EnumSet<FtueTopic> SUPPORTED_TOPICS = EnumSet.of(FtueTopic.CLIP, FtueTopic.EMAIL, FtueTopic.SYNC, FtueTopic.TRANSFER);

    @Inject
    FtueFullView ftueFullView;
    @Inject
    SidePanelController sidePanelController;
    @Inject
    SidePanelView sidePanelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftue_again);

        sidePanelView.init();

        final MAPAccountManager mapAccountManager = new MAPAccountManager(this);
        final String account = mapAccountManager.getAccount();

        final CustomerAttributeStore caStore = CustomerAttributeStore.getInstance(this);
        caStore.getAttribute(account, "com.amazon.dcp.sso.property.deviceemail", new Callback() {
            @Override
            public void onSuccess(Bundle result) {
                LOG.trace("Getting device email: onSuccess, result=" + result);
                // getString yields null when the key is missing, and fromNullable below turns that
                // into an absent Optional, so a success without an email ends the same way as an
                // error.
                final String deviceEmailAddress = result.getString("value_key");
                // Posting keeps view setup on the main thread, where Android requires view work,
                // whatever thread delivers this callback.
                ThreadUtil.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ftueFullView.init(SUPPORTED_TOPICS, Optional.fromNullable(deviceEmailAddress));
                    }
                });

            }
            @Override
            public void onError(Bundle result) {
                LOG.warn("Getting device email: onError method is called");
                ThreadUtil.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ftueFullView.init(SUPPORTED_TOPICS, Optional.<String>absent());
                    }
                });
            }
        });
    }

    @Override
    protected Iterable<DomainController> getChildControllers() {
        // The side panel controller is the only child controller reported to AbstractActivity.
        return ImmutableList.<DomainController>of(sidePanelController);
    }

}
