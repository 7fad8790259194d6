// Stand-in for the launcher's CMS content service (its content update broadcast): sends
// com.amazon.kindle.cms.CONTENT_UPDATE in the form the library's CMSBroadcastParser reads.
package com.amazon.kindle.cms.host;

import android.content.Context;
import android.content.Intent;

import com.amazon.kindle.cms.api.consumer.CMSBroadcastParser;

import java.util.List;

/**
 * One broadcast per event.
 */
public final class CmsContentUpdateSender {
    public static void send(Context context, List<CmsHostStore.Event> events) {
        for (CmsHostStore.Event event : events) {
            send(context, event);
        }
    }

    public static void send(Context context, CmsHostStore.Event event) {
        Intent intent = new Intent(CMSBroadcastParser.ACTION_CONTENT_UPDATE);
        intent.putExtra(CMSBroadcastParser.EXTRA_OPERATION, event.operation);
        intent.putExtra(CMSBroadcastParser.EXTRA_ID, event.id);
        intent.putExtra(CMSBroadcastParser.EXTRA_KEY, event.key);
        intent.putExtra(CMSBroadcastParser.EXTRA_TYPE, event.type);
        if (event.location != null) {
            intent.putExtra(CMSBroadcastParser.EXTRA_LOCATION, event.location.intValue());
        }
        if (event.payload != null) {
            intent.putExtra(CMSBroadcastParser.EXTRA_PAYLOAD, event.payload);
        }
        context.sendBroadcast(intent);
    }

    private CmsContentUpdateSender() {
    }
}
