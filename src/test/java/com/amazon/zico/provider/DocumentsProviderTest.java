/*
 * Queries the documents provider the way the device list does, and checks that the returned cursor
 * hears of a change. A PDF saved to downloads is picked up at start. The where clause built by
 * QueryParts selects all-document source types whose location is either device or
 * cloud-and-device. Deleting the file must fire the cursor's content observer, and a fresh query
 * must then find no row.
 */
package com.amazon.zico.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Environment;

import com.amazon.zico.host.Host;
import com.amazon.zico.host.Ui;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.SourceGroup;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.util.QueryParts;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DocumentsProviderTest {

    /** J23: the device list's query answers the library's rows, and its cursor is told of a change. */
    @Test
    public void answersTheListQueryAndNotifiesItsCursor() throws Exception {
        // The single file saved, so the query below must count exactly one row.
        File file = Ui.saveToDevice(Environment.DIRECTORY_DOWNLOADS, "minutes.pdf");
        ContentResolver resolver = Host.start(false).getContentResolver();
        Host.settle(5000);

        // Each disjunctive clause matches its column against any of the listed values.
        QueryParts where = QueryParts.builder()
                .addDisjunctiveClause("original_type", QueryParts.Operator.EQUALS, SourceGroup.ALL_DOCS.dbSources)
                .addDisjunctiveClause("location", QueryParts.Operator.EQUALS, new String[] {
                        DocumentLocation.DEVICE.getDbValue(), DocumentLocation.CLOUD_DEVICE.getDbValue()})
                .build();
        Cursor cursor = resolver.query(DocumentsProvider.DOCUMENTS_CONTENT_URI, DocumentsRow.COLUMNS,
                where.whereClause, where.whereArgs, "sortable_name COLLATE LOCALIZED asc, object_id asc");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("minutes.pdf", new DocumentsRow(cursor).name);
        AtomicBoolean changed = new AtomicBoolean();
        // With a null handler, onChange runs on the notifying thread. The AtomicBoolean makes the
        // flag visible to the thread that is waiting on it.
        cursor.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed.set(true);
            }
        });

        // Deleting the file on disk is the change. The wait then depends on the provider notifying
        // this cursor's URI.
        assertTrue(file.delete());
        assertTrue(Host.waitFor(changed::get, 5000));
        // The old cursor is closed before the requery. The requery has no sort order because only
        // its count matters.
        cursor.close();
        try (Cursor requery = resolver.query(DocumentsProvider.DOCUMENTS_CONTENT_URI, DocumentsRow.COLUMNS,
                where.whereClause, where.whereArgs, null)) {
            assertEquals(0, requery.getCount());
        }
    }
}
