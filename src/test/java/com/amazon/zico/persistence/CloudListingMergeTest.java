/*
 * Feeds listings to DatabaseImpl.putCloudDriveDocObjects and checks the rows it writes and the
 * callback it reports to. The second listing changes, renames, drops and adds documents, and
 * includes one the reader app also holds, so every branch of the merge shows up in Changes. A
 * third run of the same listing must report nothing and return false. Changes keeps only ids in
 * sorted sets, so the checks do not depend on the order rows are reported in.
 */
package com.amazon.zico.persistence;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.CloudDriveFolder;
import com.amazon.clouddrive.client.simple.CloudDriveObject;
import com.amazon.zico.host.Host;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.Source;
import com.amazon.zico.pdocs.KindleDoc;
import com.amazon.zico.service.DocumentsUpdaterService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** How DatabaseImpl.putCloudDriveDocObjects merges the drive's listing into the library's rows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudListingMergeTest {

    /** What the merge tells its callback: ids inserted, updated, deleted, renamed. */
    private static final class Changes extends DocumentsUpdaterService.DbUpdateCallback {
        /**
         * TreeSet keeps ids sorted and unique, so comparing with set(...) ignores report order and
         * repeats.
         */
        final Set<String> inserted = new TreeSet<>();
        final Set<String> updated = new TreeSet<>();
        final Set<String> deleted = new TreeSet<>();
        final Set<String> renamed = new TreeSet<>();

        Changes(Context context) {
            super(context);
        }

        @Override
        public void updateFinished(Collection<DocumentsRow> insertedRows, Collection<DocumentsRow> updatedRows,
                                   Collection<DocumentsRow> deletedRows, Set<String> renamedIds) {
            // Rows are reduced to their objectId; renamed ids already arrive as strings.
            for (DocumentsRow row : insertedRows) {
                inserted.add(row.objectId);
            }
            for (DocumentsRow row : updatedRows) {
                updated.add(row.objectId);
            }
            for (DocumentsRow row : deletedRows) {
                deleted.add(row.objectId);
            }
            renamed.addAll(renamedIds);
        }
    }

    @Test
    public void insertsNewUpdatesChangedAndRenamedAndLetsGoOfGoneRows() {
        // Signed out and no service run: no sync of the app's own touches the rows.
        Context app = Host.start(false);
        // DatabaseImpl is a shared instance, so the rows from the first merge are the base the
        // second merges into.
        DatabaseImpl database = DatabaseImpl.getInstance();
        Changes first = new Changes(app);
        // The first merge into an empty library inserts every object, the folder included, and
        // returns true.
        assertTrue(database.putCloudDriveDocObjects(asList(file("a", "a.pdf", 1, null), file("b", "b.pdf", 1, null),
                file("c", "c.pdf", 1, null), file("e", "e.pdf", 1, null), folder("f", "Work")), first, Collections.emptyList()));
        assertEquals(set("a", "b", "c", "e", "f"), first.inserted);
        // Giving c a local path marks it as downloaded, and that is why the second merge keeps it.
        database.setDocumentsLocalPath("c", "/sdcard/c.pdf");

        // a: new size; b: renamed; c (downloaded) and e: gone; n: new; k: a document the reader app holds.
        List<CloudDriveObject> listing = asList(file("a", "a.pdf", 7, null), file("b", "b2.pdf", 1, null),
                file("n", "n.pdf", 1, null), file("k", "k.pdf", 1, "B00K"), folder("f", "Work"));
        List<KindleDoc> readerDocs = asList(new KindleDoc("AMZNID0/B00K/1/", "K", "k", DocumentLocation.CLOUD,
                null, null, null, null, 0, 0, false, "B00K"));
        Changes second = new Changes(app);
        assertTrue(database.putCloudDriveDocObjects(listing, second, readerDocs));
        assertEquals(set("n"), second.inserted);
        // c counts as updated, not deleted: it leaves the cloud but stays as a DEVICE row with no
        // cloudId, while e, never downloaded, is deleted.
        assertEquals(set("a", "b", "c"), second.updated);
        assertEquals(set("e"), second.deleted);
        // b is both updated and renamed; the unchanged folder f appears in no set.
        assertEquals(set("b"), second.renamed);
        assertEquals(7, database.getDocument("a").size);
        assertEquals("b2.pdf", database.getDocument("b").name);
        DocumentsRow kept = database.getDocument("c");
        assertEquals(DocumentLocation.DEVICE, kept.location);
        assertNull(kept.cloudId);
        assertNull(database.getDocument("e"));
        // k shares its asin with the reader document, so no row is made for it and it is not
        // reported as inserted.
        assertNull(database.getDocument("k"));

        Changes third = new Changes(app);
        // The same listing and reader documents again change nothing, and the false return says
        // so.
        assertFalse(database.putCloudDriveDocObjects(listing, third, readerDocs));
        assertTrue(third.inserted.isEmpty() && third.updated.isEmpty() && third.deleted.isEmpty());
    }

    /**
     * Every listing file gets extension "pdf" and origin CLOUD_FILE, and its asin may be null.
     */
    private static CloudDriveFile file(String id, String name, long size, String asin) {
        CloudDriveFile file = new CloudDriveFile();
        file.setObjectId(id);
        file.setName(name);
        file.setExtension("pdf");
        file.setOriginalSource(Source.CLOUD_FILE);
        file.setSize(size);
        file.setAsin(asin);
        return file;
    }

    private static CloudDriveFolder folder(String id, String name) {
        CloudDriveFolder folder = new CloudDriveFolder();
        folder.setObjectId(id);
        folder.setName(name);
        folder.setOriginalSource(Source.CLOUD_FOLDER);
        return folder;
    }

    private static Set<String> set(String... ids) {
        return new TreeSet<>(asList(ids));
    }
}
