/*
 * Checks, with static calls and no application, how document ids map to launcher keys and back,
 * which ids count as the reader app's, and that the adapter refuses to publish reader rows. The
 * adapter is built on a ContextWrapper over null, so the rejections it is expected to make must
 * happen before it touches any context.
 */
package com.amazon.zico.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.model.Source;
import com.amazon.zico.pdocs.KindleDoc;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.util.ConversionUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The keys the app's documents have in the launcher's library: its own under CLDDRV/, the reader
 * app's (personal AMZNID0/, side-loaded SDLDID0>) as the reader made them, and never published by
 * the app. No app is made.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProducerIdRulesTest {

    @Test
    public void appDocumentsAreUnderCldDrvAndReaderDocumentsKeepTheirKeys() {
        // Cloud files and web downloads share the prefix: "abc" becomes "CLDDRV/abc".
        assertEquals("CLDDRV/abc", LegacyCmsAdapter.getCMSProducerId("abc", Source.CLOUD_FILE));
        assertEquals("CLDDRV/abc", LegacyCmsAdapter.getCMSProducerId("abc", Source.WEB_DOWNLOAD));
        // Reader ids are returned exactly as given, whatever their source.
        assertEquals("AMZNID0/B00X/4/", LegacyCmsAdapter.getCMSProducerId("AMZNID0/B00X/4/", Source.READER_PDOC));
        assertEquals("SDLDID0>/p.pdf", LegacyCmsAdapter.getCMSProducerId("SDLDID0>/p.pdf", Source.SIDELOAD));
        // A verb's key leads back to the document's object id.
        assertEquals("abc", ConversionUtil.cmsItemKeyToObjectId("CLDDRV/abc"));
        // A key without the CLDDRV/ prefix maps back to itself.
        assertEquals("AMZNID0/B00X/4/", ConversionUtil.cmsItemKeyToObjectId("AMZNID0/B00X/4/"));

        assertTrue(LegacyCmsAdapter.isReaderAppObjectId("AMZNID0/x"));
        assertTrue(LegacyCmsAdapter.isReaderAppObjectId("SDLDID0>x"));
        assertFalse(LegacyCmsAdapter.isReaderAppObjectId("CLDDRV/x"));
        // A null id is simply not a reader id; the call does not throw.
        assertFalse(LegacyCmsAdapter.isReaderAppObjectId(null));
        // An id with no reader prefix has no local reader path and is rejected.
        assertThrows(IllegalArgumentException.class, () -> LegacyCmsAdapter.getLocalPathForReaderDoc("abc"));
    }

    @Test
    public void readerDocumentsAreNeverPublishedByTheApp() {
        DocumentsRow personal = readerRow("AMZNID0/memo");
        DocumentsRow sideloaded = readerRow("SDLDID0>/sdcard/a.pdf");
        // The row's source follows the id prefix: AMZNID0/ gives READER_PDOC and SDLDID0> gives
        // SIDELOAD.
        assertEquals(Source.READER_PDOC, personal.source);
        assertEquals(Source.SIDELOAD, sideloaded.source);

        LegacyCmsAdapter adapter = new com.amazon.zico.cms.CmsAdapter(new ContextWrapper(null));
        // Throwing IllegalArgumentException, and not failing on the null context, shows the check
        // runs before any publishing work.
        assertThrows(IllegalArgumentException.class, () -> adapter.updateItemInCms(personal));
        // The batch call refuses a list that contains a single reader row.
        assertThrows(IllegalArgumentException.class, () -> adapter.updateItemsInCms(Arrays.asList(sideloaded)));
    }

    /**
     * Builds a device-located row with no error and a fixed title; only the id changes between
     * rows.
     */
    private static DocumentsRow readerRow(String id) {
        return new DocumentsRow(new KindleDoc(id, "Title", null, DocumentLocation.DEVICE, "", DocumentsError.None,
                null, null, 0L, 0, false, null));
    }
}
