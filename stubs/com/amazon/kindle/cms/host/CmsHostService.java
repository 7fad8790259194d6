// Stand-in for the launcher's CMS content service: the bound service the library connects to
// (action and package of com.amazon.kindle.cms.ipc.Constants).
package com.amazon.kindle.cms.host;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands every client the same CMSServiceCalls implementation over the shared CmsHostStore.
 */
public class CmsHostService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        m_calls = new CmsHostServiceCalls(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_calls;
    }

    private CmsHostServiceCalls m_calls;
}
