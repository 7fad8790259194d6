package com.amazon.kindle.cms.api;

import com.amazon.kindle.cms.ipc.CMSServiceCalls;

/**
 * What the library's own classes (UpdateImpl, QueryImpl, items) need from a server beyond the
 * public {@link CMSServer} interface.
 */
abstract class InternalCMSServer implements CMSServer {
    /**
     * The service this server talks to.
     */
    abstract CMSServiceCalls getService();

    /**
     * Releases one hold on the source's shared Update.
     *
     * @return true when that was the last hold, so the update must now be flushed
     */
    abstract boolean releaseUpdate(String sourceId);
}
