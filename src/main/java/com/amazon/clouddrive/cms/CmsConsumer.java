/*
 * Reads document entries from the CMS content provider into KindleDoc objects and checks favorites
 * membership. listAllPdocs pages through the library by row offset, and listPdocsPage queries one
 * page. Each page excludes keys with the CLDDRV/ prefix and skips welcome-letter and carousel-only
 * entries. It turns the location, status and key fields of each row into the document's fields.
 * isInFavorites runs a one-row favorites query. Each query opens its own provider and closes its
 * cursor in a finally block.
 */
package com.amazon.clouddrive.cms;

import android.content.Context;
import android.database.Cursor;

import com.amazon.kindle.cms.api.DocItem;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.Progress;
import com.amazon.kindle.cms.api.consumer.CMSContentProvider;
import com.amazon.kindle.cms.api.consumer.ContentException;
import com.amazon.kindle.cms.api.consumer.ContentItemParser;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.pdocs.KindleDoc;
import com.amazon.zico.util.LogUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;

/**
 * Consumer end of the CMS communication stream.
 * Reads library and favorites entries from CMS.
 */
public class CmsConsumer {
    private static final Logger LOG = LogUtil.getLogger(CmsConsumer.class);
    /**
     * Rows requested per library query; listAllPdocs advances the offset by this amount each
     * round.
     */
    private static final int KINDLE_DOC_LIST_PAGE_SIZE = 200;

    private Context appContext;

    public CmsConsumer(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * List all the PDOCS (local item entries from CMS), excluding Cloud Drive entries.
     */
    public List<KindleDoc> listAllPdocs() throws ContentException {
        // Loops until a page returns no documents. For example, 450 matching rows with none
        // skipped are read at offsets 0, 200 and 400, and the query at 600 comes back empty. The
        // stop test counts documents kept after skipping, not rows returned.
        int offset = 0;
        List<KindleDoc> docs = new ArrayList<KindleDoc>();
        while (true) {
            List<KindleDoc> thisPage = listPdocsPage(offset);
            docs.addAll(thisPage);
            if (thisPage.size() == 0)
                break;
            offset += KINDLE_DOC_LIST_PAGE_SIZE;
        }
        return docs;
    }

    private List<KindleDoc> listPdocsPage(int offset) throws ContentException {
        ContentItemParser cmsParser;
        CMSContentProvider cmsContentProvider;
        Cursor entriesSigCursor = null;
        ArrayList<KindleDoc> listOfDocs = new ArrayList<KindleDoc>();
        try {
            cmsContentProvider = new CMSContentProvider(appContext);
            // Selects the seven columns read below for doc items whose key does not start with
            // CLDDRV/, starting at the given row offset and returning at most
            // KINDLE_DOC_LIST_PAGE_SIZE rows.
            entriesSigCursor = cmsContentProvider.queryLibrary(CMSContentProvider.DOC_ITEM_TYPE, new String[] {
                    "key",
                    "title",
                    "sort_title",
                    "location",
                    "author",
                    "last_access_date",
                    "status"
            }, "key"
                    + " not like ?", new String[] {
                            "CLDDRV/%"
                    }, null, offset, KINDLE_DOC_LIST_PAGE_SIZE);

            // no cursor -- return now
            if (entriesSigCursor == null) {
                LOG.error("cursor was null in listAllPdocs");
                // A null cursor gives an empty page, which also ends the loop in listAllPdocs.
                return listOfDocs;
            }

            // move to first row in cursor
            entriesSigCursor.moveToFirst();

            // Column indexes are looked up once per page rather than once per row.
            final int keySigColumn = entriesSigCursor.getColumnIndex("key");
            final int titleSigColumn = entriesSigCursor.getColumnIndex("title");
            final int sortTitleSigColumn = entriesSigCursor.getColumnIndex("sort_title");
            final int locationSigColumn = entriesSigCursor.getColumnIndex("location");
            final int authorSigColumn = entriesSigCursor.getColumnIndex("author");
            final int lastTouchedColumn = entriesSigCursor.getColumnIndex("last_access_date");
            final int statusSigColumn = entriesSigCursor.getColumnIndex("status");

            while (!entriesSigCursor.isAfterLast()) {
                String key = entriesSigCursor.getString(keySigColumn);
                String title = entriesSigCursor.getString(titleSigColumn);
                String sortTitle = entriesSigCursor.getString(sortTitleSigColumn);
                int locationInt = entriesSigCursor.getInt(locationSigColumn);
                String author = entriesSigCursor.getString(authorSigColumn);

                // The parser is fetched from the provider for each row and decodes the location
                // and status integers.
                cmsParser = cmsContentProvider.getContentParser();
                ItemLocation location = cmsParser.locationFromField(locationInt);
                long lastTouched = entriesSigCursor.getLong(lastTouchedColumn);
                int status = entriesSigCursor.getInt(statusSigColumn);

                // Do not display WelcomeLetter items or CarouselOnly items.
                boolean skipEntry = false;
                // Either flag skips the row. The cursor must still be advanced before continue, or
                // the loop would read the same row forever.
                for (DocItem.GlobalFlag f : cmsParser.docGlobalFlagsFromField(status)) {
                    if (f == DocItem.GlobalFlag.WelcomeLetter) {
                        LOG.debug("Skipping WelcomeLetter");
                        skipEntry = true;
                    } else if (f == DocItem.GlobalFlag.CarouselOnly) {
                        LOG.debug("Skipping CarouselOnly item");
                        skipEntry = true;
                    }
                }
                if (skipEntry) {
                    entriesSigCursor.moveToNext();
                    continue;
                }

                // The CMS location yields both a document location and an error value.
                DocumentLocation documentLocation = LegacyCmsAdapter.getDocumentLocationFromCmsLocation(location);
                DocumentsError error = LegacyCmsAdapter.getDocumentErrorFromCmsLocation(location);
                Progress readingProgress = cmsParser.readingProgressFromField(CMSContentProvider.DOC_ITEM_TYPE, status);
                // Status is decoded three ways: the global flags above, the reading progress, and
                // the New user flag.
                boolean isNew = isNewFromStatus(status, cmsParser);

                // extract ASIN if applicable
                String asin = null;
                // Keys of the form AMZNID0/<id>/4/ yield the middle part as the ASIN; other keys
                // leave it null. For example, for AMZNID0/XYZ/4/ (14 chars), substring(8, 11)
                // gives XYZ.
                if ((key.length() > 8) && ("AMZNID0/".equals(key.substring(0, 8))) && (key.endsWith("/4/"))) {
                    asin = key.substring(8, key.length() - 3);
                }

                listOfDocs.add(new KindleDoc(key, title, sortTitle, documentLocation, author, error, null, null,
                        lastTouched, readingProgress.asPercentage(), isNew, asin));
                entriesSigCursor.moveToNext();
            }
        } finally {
            // close cursor always
            if (entriesSigCursor != null) {
                entriesSigCursor.close();
            }
        }
        return listOfDocs;
    }

    /**
     * Builds the producer key from the document's object id and source, and queries favorites for
     * at most one row with that key. It reports whether any row came back; a null cursor is logged
     * and treated as not a favorite.
     */
    public static boolean isInFavorites(DocsListingObject doc) throws ContentException {
        Cursor favoritesCursor = null;
        String key = LegacyCmsAdapter.getCMSProducerId(doc.getObjectId(), doc.getSource());
        try {
            // The method is static, so it takes the application context rather than an instance's
            // context.
            Context context = LegacyZicoApplication.getInstance().getApplicationContext();
            CMSContentProvider cmsContentProvider = new CMSContentProvider(context);
            favoritesCursor = cmsContentProvider.queryFavorites(
                   null,
                   "key = ?",
                   new String[] { key },
                   null, 0, 1);
            if(favoritesCursor == null) {
                LOG.error("cursor was null in isInFavorites");
                return false;
            } else {
                return favoritesCursor.getCount() > 0;
            }
        } finally {
            // close cursor always
            if (favoritesCursor != null) {
                favoritesCursor.close();
            }
        }

    }

    /**
     * True when the user status flags decoded from the status field include New.
     */
    private boolean isNewFromStatus(int status, ContentItemParser cmsParser) throws ContentException {
        EnumSet<DocItem.UserStatusFlag> userStatusFlags = cmsParser.docUserStatusFlagsFromField(status);
        return userStatusFlags.contains(DocItem.UserStatusFlag.New);
    }
}
