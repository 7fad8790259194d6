/*
 * Base for CMS connection callbacks that ignores disconnects and only trace-logs connection
 * exceptions, so subclasses override just the events they need.
 */
package com.amazon.clouddrive.cms;

import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.zico.util.LogUtil;

import org.slf4j.Logger;

public abstract class AbstractCmsCallback implements CMSApi.ConnectionCallback {
    private static final Logger LOG = LogUtil.getLogger(AbstractCmsCallback.class);

    @Override
    public void onDisconnect() { }

    @Override
    public void onConnectException(Throwable exception) throws RuntimeException {
        LOG.trace("AbstractCmsCallback.onConnectException", exception);
    }

}
