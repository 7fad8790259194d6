package com.amazon.kindle.cms.api.consumer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.kindle.cms.api.AdItem;
import com.amazon.kindle.cms.api.AppItem;
import com.amazon.kindle.cms.api.AudioBookItem;
import com.amazon.kindle.cms.api.BookItem;
import com.amazon.kindle.cms.api.DocItem;
import com.amazon.kindle.cms.api.ItemSimilarities;
import com.amazon.kindle.cms.api.MusicItem;
import com.amazon.kindle.cms.api.PeriodicalItem;
import com.amazon.kindle.cms.api.PhotoItem;
import com.amazon.kindle.cms.api.VideoItem;
import com.amazon.kindle.cms.api.WebItem;
import com.amazon.kindle.cms.ipc.Constants;
import com.amazon.kindle.cms.ipc.SoftwareVersion;

import java.util.HashMap;

/**
 * Object that allows interaction with the Content Management Service's
 * library.
 */
public final class CMSContentProvider {

    /**
     * Selection clause that matches only items whose status kind bits
     * (mask 0xf000) encode a game.
     */
    public static final String SELECTION_GAMES_ONLY = " ((status & 61440) = " +
                                                          (1 << 13) + ") ";

    //item types
    public static final String GENERIC_ITEM_TYPE="kindle.content.items";

    /**
     * SELECTION_GAMES_ONLY evaluates to " ((status & 61440) = 8192) ". 61440 is 0xf000 (bits
     * 12-15, the same bits appKindFromField reads), and 8192 shifted right by 12 gives 2. The
     * padding spaces let the clause be joined to others.
     */
    public static final String BOOK_ITEM_TYPE = BookItem.getLibraryUri().toString();
    public static final String DOC_ITEM_TYPE = DocItem.getLibraryUri().toString();
    public static final String PERIODICAL_ITEM_TYPE = PeriodicalItem.getLibraryUri().toString();
    public static final String APP_ITEM_TYPE = AppItem.getLibraryUri().toString();
    public static final String VIDEO_ITEM_TYPE = VideoItem.getLibraryUri().toString();
    public static final String MUSIC_ITEM_TYPE = MusicItem.getLibraryUri().toString();
    public static final String WEBPAGE_ITEM_TYPE = WebItem.getLibraryUri().toString();
    public static final String PHOTO_ITEM_TYPE = PhotoItem.getLibraryUri().toString();
    public static final String AD_ITEM_TYPE = AdItem.getLibraryUri().toString();
    public static final String AUDIO_BOOK_ITEM_TYPE = AudioBookItem.getLibraryUri().toString();
    /**
     * This type has no entry in LIBRARY_PATHS, so queryLibrary and queryLibraryItem reject it.
     * Similarities go through querySimilarities.
     */
    public static final String SIMILARITY_ITEM_TYPE = ItemSimilarities.getLibraryUri().toString();
    
    /**
     * The static block below runs after the type constants above, because static initializers run
     * in textual order. Those constants come from method calls, not compile-time constants, so
     * moving the map above them would put null keys in.
     */
    private static final HashMap<String, String> LIBRARY_PATHS = new HashMap<String, String>();
    static {
        // Keys are full type strings, so lookup is an exact, case-sensitive match. Any other
        // string yields no path.
        LIBRARY_PATHS.put(GENERIC_ITEM_TYPE,        "all");
        LIBRARY_PATHS.put(BOOK_ITEM_TYPE,           "books");
        LIBRARY_PATHS.put(DOC_ITEM_TYPE,            "docs");
        LIBRARY_PATHS.put(PERIODICAL_ITEM_TYPE,     "periodicals");
        LIBRARY_PATHS.put(APP_ITEM_TYPE,            "apps");
        LIBRARY_PATHS.put(VIDEO_ITEM_TYPE,          "videos");
        LIBRARY_PATHS.put(MUSIC_ITEM_TYPE,          "music");
        LIBRARY_PATHS.put(WEBPAGE_ITEM_TYPE,        "webpages");
        LIBRARY_PATHS.put(PHOTO_ITEM_TYPE,          "photos");
        LIBRARY_PATHS.put(AD_ITEM_TYPE,             "ads");
        LIBRARY_PATHS.put(AUDIO_BOOK_ITEM_TYPE,     "audiobooks");
    }

    // library fields
    public static final String FIELD_KEY = "key";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_SORT_TITLE = "sort_title";
    public static final String FIELD_AUTHOR = "author";
    public static final String FIELD_SORT_AUTHOR = "sort_author";
    public static final String FIELD_NARRATOR = "narrator";
    public static final String FIELD_PUBLICATION_DATE = "publication_date";
    public static final String FIELD_ARTIST = "artist";
    public static final String FIELD_SORT_ARTIST = "sort_artist";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_PACKAGE_NAME = "package_name";
    public static final String FIELD_SIMILARITY_IMAGE = "image_uri";
    public static final String FIELD_SIMILARITY_INSERT_ORDER = "insert_order";
    // images
    public static final String FIELD_HORIZONTAL_BANNER = "horizontal_banner";
    public static final String FIELD_VERTICAL_BANNER = "vertical_banner";
    public static final String FIELD_TALL_THUMBNAIL = "tall_thumbnail";
    public static final String FIELD_LARGE_THUMBNAIL = "large_thumbnail";
    public static final String FIELD_SMALL_THUMBNAIL = "small_thumbnail";
    public static final String FIELD_EXPLORE_THUMBNAIL = "explore_thumbnail";
    // context fields
    public static final String FIELD_LOCATION = "location";
    public static final String FIELD_LAST_ACCESS_DATE = "last_access_date";
    // advertising context fields
    public static final String FIELD_BANNER_TYPE = "banner_type";
    
    private final ContentResolver m_resolver;
    private final Uri m_baseUri;
    private final ContentItemParser m_contentItemParser;

    /**
     * Default constructor.
     * <br><br>
     * 
     * @param ctxt the application context from which to perform this operation
     *
     * @throws ContentException
     */
    public CMSContentProvider(Context ctxt) throws ContentException {
        // Must run before queryFTUE reads the server version from SharedData.
        SharedData.initialize(ctxt);
        
        m_resolver = ctxt.getContentResolver();
        m_baseUri = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.amazon.kindle.cms.content")
            .build();
        // The parser keeps no fields, so this one instance serves every caller of
        // getContentParser.
        m_contentItemParser = new ContentItemParser();
    }

    /**
     * Query a subset of the CMS library. If type is
     * {@link CMSContentProvider#GENERIC_ITEM_TYPE}, all items are queried.
     *
     * <br/>Otherwise the call is made with a type. If the content item type matches the
     * item type of the parameter, selection clauses based on item fields can be passed.
     * The clause is a typical sqlite WHERE clause:
     *
     * <br/><br/>
     * selection - clause string following "WHERE <br/>
     * selectionArgs - matching arguments in order to be substituted<br/>
     * sortOrder - currently ignored
     * <br><br>
     *
     * @param type corresponds to different content item types
     * @param projection columns to be returned from the result
     * @param selection clause
     * @param selectionArgs clause arguments
     * @param sortOrder currently ignored
     * @param offset to the library records
     * @param limit of the library records
     * @return The caller is responsible for closing the returned
     * Cursor.
     * @throws ContentException
     * @throws IllegalArgumentException if the type is not supported
     */
    public Cursor queryLibrary(
            String type,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            int offset,
            int limit) throws ContentException {
        // A null type also lands here, since the map holds no null key. The call is rejected
        // before any query is made.
        String libraryPath = LIBRARY_PATHS.get(type);
        if (libraryPath == null) {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }

        Uri contentUri = buildLibraryUri(libraryPath, offset, limit).build();

        // sortOrder is not forwarded; passing null asks the provider for its default order. A null
        // cursor from the resolver is returned as-is, so callers must check for it before closing.
        Cursor cursor = m_resolver.query(contentUri, projection, selection, selectionArgs, null);
        return cursor;
    }

    /**
     * Query an item in the library based on its type and id.
     * <br><br>
     * 
     * @param type the item type
     * @param id unique identifier
     * @param projection the columns to be returned in the result
     * @param selection sql query clause
     * @param selectionArgs arguments to be used with query clauses
     * @return A Cursor for the item.
     * @throws ContentException as well as what is thrown by ContentResolver.query()
     * @see CMSContentProvider#queryLibrary
     */
    public Cursor queryLibraryItem(
            String type,
            long id,
            String[] projection,
            String selection,
            String[] selectionArgs) throws ContentException {
        String libraryPath = LIBRARY_PATHS.get(type);
        if (libraryPath == null) {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }

        // The id becomes a path segment after the library path.
        Uri contentUri = buildItemUri(libraryPath, id).build();

        Cursor cursor = m_resolver.query(contentUri, projection, selection, selectionArgs, null);
        return cursor;
    }

    /**
     * Query the similarities service for items that are similar to an
     * item with id.
     * <br><br>
     * 
     * @param id unique identifier
     * @param projection the columns to be returned in the result
     * @param selection sql query clause
     * @param selectionArgs arguments to be used with query clauses
     * @param sortOrder currently ignored
     * @param offset to the library records
     * @param limit of the library records
     * @return A Cursor of similarities to item with {@code id}
     * @throws ContentException
     * @see CMSContentProvider#queryLibrary
     */
    public Cursor querySimilarities(
            long id, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, int offset, int limit) throws ContentException {
        // Example: id 42, offset 0, limit 20 gives .../similarities?version=<API
        // version>&limit=20&offset=0&target=42. target comes last because it is appended after
        // buildLibraryUri returns.
        Uri contentUri = buildLibraryUri("similarities", offset, limit)
                .appendQueryParameter("target", Long.toString(id))
                .build();
        Cursor cursor = m_resolver.query(contentUri, projection, selection, selectionArgs, null);
        return cursor;
    }

    /**
     * Get a list of carousel items stored in this consumer.
     * <br><br>
     * 
     * @param projection also supported "*"
     * @param selection sql query clause
     * @param selectionArgs arguments to be used with query clauses
     * @param sortOrder currently ignored
     * @param offset to the library records
     * @param limit of the library records
     * @return A Cursor containing the library items in the carousel
     * @throws ContentException
     * @see CMSActionService#addToCarousel(long, boolean)
     * @see CMSActionService#removeFromCarousel(long, boolean)
     */
    public Cursor queryCarousel(
            String[] projection, String selection, String[] selectionArgs, String sortOrder,
            int offset, int limit) throws ContentException {
        // Carousel, favorites and ad-banner queries use the same path-plus-paging form and take no
        // item type.
        Uri contentUri = buildLibraryUri("carousel", offset, limit).build();
        Cursor cursor = m_resolver.query(contentUri, projection, selection, selectionArgs, null);
        return cursor;
    }

    /**
     * Get a list of favorite items stored in this consumer.
     * <br><br>
     * 
     * @param projection also supported "*"
     * @param selection sql query clause
     * @param selectionArgs arguments to be used with query clauses
     * @param sortOrder currently ignored
     * @param offset to the library records
     * @param limit of the library records
     * @return A Cursor containing the library items that represent favorites
     * @throws ContentException
     * @see CMSActionService#addToFavorites(long, int, boolean)
     */
    public Cursor queryFavorites(
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder, int offset, int limit) throws ContentException {
        Uri contentUri = buildLibraryUri("favorites", offset, limit).build();
        Cursor cursor = m_resolver.query(contentUri, projection, selection, selectionArgs, null);
        return cursor;
    }

    /**
     * Query the ad banner items stored in this consumer.
     * <br><br>
     * 
     * @param projection also supported "*"
     * @param selection sql query clause
     * @param selectionArgs arguments to be used with query clauses
     * @param sortOrder currently ignored
     * @param offset to the library records
     * @param limit of the library records
     * @return A Cursor containing the ad banner records.
     * @throws ContentException
     */
    public Cursor queryAdBanners(
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder, int offset, int limit) throws ContentException {
        Uri contentUri =
            buildLibraryUri("ad-banners", offset, limit)
            .build();
        Cursor cursor =
            m_resolver.query(contentUri, projection, selection, selectionArgs, null);
        return cursor;
    }

    /**
     * Query items that are marked as "First Time User Experience".
     * 
     * @param projection also supported "*"
     * @param selection sql query clause
     * @param selectionArgs arguments to be used with query clauses
     * @return A Cursor containing the ftue item records.
     * @throws ContentException if the server version is older than 1.0.1.1
     */
    public Cursor queryFTUE(
            String[] projection, String selection, String[] selectionArgs) throws ContentException {
        if (SharedData.instance().getServerVersion()
                .compareTo(new SoftwareVersion(1, 0, 1, 1)) < 0) {
            throw new ContentException("server does not support this call");
        }

        // Unlike the other library queries, ftue carries only the version parameter, with no
        // offset or limit.
        Uri contentUri = m_baseUri.buildUpon()
            .appendPath("ftue")
            .appendQueryParameter("version", Constants.API_VERSION.toString())
            .build();
        Cursor cursor = m_resolver.query(contentUri, projection, selection, selectionArgs, null);
        return cursor;
    }

    /**
     * Get the parser for the various field types returned from
     * library calls.
     * <br><br>
     * 
     * @return The ContentItemParser.
     */
    public ContentItemParser getContentParser() {
        return m_contentItemParser;
    }

    /**
     * Build library uri.
     * <br><br>
     * 
     * @param libraryPath the library path segment
     * @param offset to the library records
     * @param limit of the library records
     * @return Uri.Builder ready to build a Uri
     */
    private Uri.Builder buildLibraryUri(String libraryPath, int offset, int limit) {
        return m_baseUri.buildUpon()
                .appendPath(libraryPath)
                .appendQueryParameter("version", Constants.API_VERSION.toString())
                .appendQueryParameter("limit", Integer.toString(limit))
                .appendQueryParameter("offset", Integer.toString(offset));
    }

    /**
     * Build item uri. Returns a single record based on type and id.
     * <br><br>
     * 
     * @param libraryPath the library path segment
     * @param id unique identifier of the item
     * @return Uri.Builder ready to build a Uri
     */
    private Uri.Builder buildItemUri(String libraryPath, long id) {
        // Fixed at limit 1 and offset 0 so at most one record comes back. Example: path "books",
        // id 42 gives .../books/42?version=<API version>&limit=1&offset=0.
        return m_baseUri.buildUpon()
                .appendPath(libraryPath)
                .appendPath(Long.toString(id))
                .appendQueryParameter("version", Constants.API_VERSION.toString())
                .appendQueryParameter("limit", Integer.toString(1))
                .appendQueryParameter("offset", Integer.toString(0));
    }
}
