// Stand-in for the reader app as a producer of the launcher's CMS content service: it publishes the
// personal documents (keys AMZNID0/...) and side-loaded documents (keys SDLDID0>...) it holds into
// kindle.content.docs under its own source, and takes them out again, through the service's calls.
package com.amazon.kindle.cms.host;

import android.content.Context;
import android.os.RemoteException;

import com.amazon.kindle.cms.api.ConsumerHelper;
import com.amazon.kindle.cms.api.DocItem;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.ipc.UpdateInfo;
import com.amazon.kindle.cms.ipc.UpdatePayload;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;

/**
 * Each call is one update of the reader's source, as the reader app makes it: fields 1 (location,
 * fully downloaded when local), 2 and 3 (title), 4 (user status: New), 5 (last access) and 9
 * (global flags).
 */
public final class ReaderAppDocuments {
    public static final String SOURCE = "com.amazon.kindle";

    public static void publish(Context context, String key, String title, ItemLocation location,
                               EnumSet<DocItem.GlobalFlag> flags) {
        UpdateInfo info = new UpdateInfo();
        int progress = location.isLocal() ? 100 : 0;
        info.setField(1, ConsumerHelper.valueOf(location) | (progress << 5));
        info.setField(2, title);
        info.setField(3, title);
        info.setField(4, ConsumerHelper.valueOf(DocItem.UserStatusFlag.New));
        info.setField(5, new Date());
        int globalFlags = 0;
        for (DocItem.GlobalFlag flag : flags) {
            globalFlags |= ConsumerHelper.valueOf(flag);
        }
        info.setField(9, globalFlags);
        update(context, key, info);
    }

    public static void remove(Context context, String key) {
        update(context, key, null);
    }

    private static void update(Context context, String key, UpdateInfo info) {
        CmsHostServiceCalls service = new CmsHostServiceCalls(context);
        try {
            service.registerSources(Collections.singletonList(SOURCE), SOURCE);
            service.updateItems(SOURCE, new String[] { "-" }, new String[] { DocItem.getLibraryUri().toString() },
                                new String[] { key }, new UpdatePayload[] { info });
        } catch (RemoteException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private ReaderAppDocuments() {
    }
}
