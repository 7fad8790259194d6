/*
 * Checks the provider that serves a single library document by URI. A PDF saved to the downloads
 * folder is picked up at start, and its object id is turned into a URI by
 * DocumentContentProvider.idToUri. Through the resolver, the test queries the name and size with
 * different projections, reads the MIME type and the bytes, and expects a write to fail.
 * nameAndSize reads the first row's two openable columns and always closes the cursor.
 */
package com.amazon.zico.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;
import com.amazon.zico.persistence.DatabaseImpl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DocumentContentProviderTest {

    /**
     * J24: an app given the document's URI (as the e-mail action hands it on) reads its name,
     * size and type and its bytes, read-only; a query without projection gets both columns, one
     * with other columns gets those two only.
     */
    @Test
    public void givesADocumentsNameSizeTypeAndReadOnlyBytes() throws IOException {
        // The content is 16 characters long, which is the size every query below expects.
        Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "minutes.pdf", "%PDF-1.4 minutes");
        ContentResolver resolver = Host.start(false).getContentResolver();
        Host.settle(5000);
        // The saved PDF is the only document in the library after the settle, so the first row is
        // it.
        Uri uri = DocumentContentProvider.idToUri(DatabaseImpl.getInstance().getAllDocuments().get(0).objectId);

        assertEquals("minutes.pdf 16", nameAndSize(resolver.query(uri,
                new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)));
        // A null projection must still yield both openable columns.
        assertEquals("minutes.pdf 16", nameAndSize(resolver.query(uri, null, null, null, null)));
        // A column the provider doesn't have is left out of the cursor.
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA,
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
            // Of the three requested columns, only the two the provider has come back.
            assertEquals(2, cursor.getColumnCount());
            assertEquals(-1, cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        }
        assertEquals("application/pdf", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertEquals("%PDF-1.4 minutes", new String(in.readAllBytes()));
        }
        // Either opening with "rw" or the write itself must throw IOException. The AssertionError
        // is not an IOException and so escapes the catch, which means a successful write fails the
        // test.
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "rw")) {
            new FileOutputStream(fd.getFileDescriptor()).write('x');
            throw new AssertionError("written through the provider");
        } catch (IOException expected) {
            // read-only
        }
        // An unknown id yields a null cursor rather than an empty one.
        assertNull(resolver.query(DocumentContentProvider.idToUri("no-such-document"), null, null, null, null));
    }

    /**
     * Fails if the cursor has no row. The finally block closes the cursor even when an assertion
     * throws.
     */
    private static String nameAndSize(Cursor cursor) {
        try {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " "
                    + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        } finally {
            cursor.close();
        }
    }
}
