/*
 * Receives CMS content-update broadcasts once start registers it, and hands each one to the parser
 * given at construction, which calls the handler's callbacks. start and stop must be called in
 * pairs with the same context, because stop unregisters the receiver from that context.
 */
package com.amazon.zico.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.consumer.CMSBroadcastParser;
import com.amazon.zico.util.LogUtil;

import org.slf4j.Logger;

/**
 * Broadcast receiver that forwards CMS content update broadcasts to a CMS broadcast parser.
 */
class CmsDownloadReceiver extends BroadcastReceiver {
    private static final Logger LOG = LogUtil.getLogger(CmsDownloadReceiver.class);

    private CMSBroadcastParser mParser;

    /**
     * Gives every parser callback an empty body, so subclasses override only the events they care
     * about.
     */
    static abstract class AbstractCmsBroadcastHandler implements CMSBroadcastParser.DownloadBroadcastHandler {
        @Override
        public void onItemAdd(long serverSeq, String id) {}

        @Override
        public void onItemUpdate(long serverSeq, String id, CMSBroadcastParser.UrgentUpdatePayload updatePayload) {}

        @Override
        public void onDownloadUpdate(long serverSeq, String id, String status, int downloadProgress,
                                     ItemLocation location) {}

        @Override
        public void onItemDelete(long serverSeq, String id) {}

        @Override
        public void onThumbnailChange(long serverSeq, String id) {}
    }

    public CmsDownloadReceiver(CMSBroadcastParser broadcastParser) {
        mParser = broadcastParser;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from parsing is logged and swallowed so that a malformed broadcast does
        // not crash the receiving process.
        try {
            // Forward the intent to the consumer side parser, which invokes the handler callbacks.
            mParser.parse(context, intent);
        } catch (Exception e) {
            LOG.error("Exception while handling intent!", e);
        }
    }

    public void start(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.amazon.kindle.cms.CONTENT_UPDATE");
        context.registerReceiver(this, intentFilter);
    }

    /**
     * Calling stop without a prior start throws, since Android rejects unregistering a receiver
     * that is not registered.
     */
    public void stop(Context context) {
        context.unregisterReceiver(this);
    }
}
