/*
 * Checks that the provider declared for the ZicoMAPProvider authority is created when the host
 * starts and, from the same process, answers every call with its base's empty results: a null
 * cursor, a null type, a null inserted URI and zero deleted rows.
 */
package com.amazon.zico.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.RemoteException;

import com.amazon.zico.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ZicoMAPProviderTest {

    /** J26: the host creates the declared provider, and it answers as its base does: no data. */
    @Test
    public void isCreatedFromTheManifestAndAnswersAsItsBase() throws RemoteException {
        ContentResolver resolver = Host.start(true).getContentResolver();
        Uri uri = Uri.parse("content://com.amazon.zico.provider.ZicoMAPProvider/");
        // In the same process, the client exposes the live provider object, so its class can be
        // checked. try-with-resources releases the client afterwards.
        try (ContentProviderClient client = resolver.acquireContentProviderClient(uri)) {
            assertTrue(client.getLocalContentProvider() instanceof ZicoMAPProvider);
            assertNull(client.query(uri, null, null, null, null));
            assertNull(client.getType(uri));
            assertNull(client.insert(uri, new ContentValues()));
            assertEquals(0, client.delete(uri, null, null));
        }
    }
}
