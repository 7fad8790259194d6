// Stand-in for the launcher's CMS content service (its content store): the items, carousel,
// favorites, collections and sync hashes it keeps, held in memory and shared by the stand-ins here.
package com.amazon.kindle.cms.host;

import android.os.Bundle;

import com.amazon.kindle.cms.ipc.Digest;
import com.amazon.kindle.cms.ipc.Digestible;
import com.amazon.kindle.cms.ipc.ItemSimilaritiesInfo;
import com.amazon.kindle.cms.ipc.QueryRow;
import com.amazon.kindle.cms.ipc.SoftwareVersion;
import com.amazon.kindle.cms.ipc.UpdateInfo;
import com.amazon.kindle.cms.ipc.UpdatePayload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * One store per process. Items are keyed by library and producer key and numbered with consumer
 * ids from 1; each belongs to the source that last published it. Collections are items of library
 * kindle.content.collections. Every change that a broadcast tells of is returned as an Event.
 */
public final class CmsHostStore {
    /** The version this stand-in reports for the service and the content provider. */
    public static final SoftwareVersion HOST_VERSION = new SoftwareVersion(1, 0, 1, 4);

    public static final String COLLECTIONS_LIBRARY = "kindle.content.collections";

    /** Columns of the item rows written to query pipes. */
    static final String[] QUERY_COLUMNS = { "id", "type", "key", "user", "title", "sort_title", "kind" };

    /** Columns of the content provider's item rows. */
    static final String[] PROVIDER_COLUMNS = {
        "key", "type", "id", "title", "sort_title", "author", "sort_author", "location", "status",
        "last_access_date", "publication_date", "large_thumbnail", "small_thumbnail", "explore_thumbnail"
    };

    public static synchronized CmsHostStore getInstance() {
        if (s_instance == null) {
            s_instance = new CmsHostStore();
        }
        return s_instance;
    }

    /** Drops everything the store holds. */
    public static synchronized void reset() {
        s_instance = null;
    }

    /** A change on one item that the content update broadcast reports. */
    public static final class Event {
        Event(String operation, long id, String key, String type, Integer location, Bundle payload) {
            this.operation = operation;
            this.id = id;
            this.key = key;
            this.type = type;
            this.location = location;
            this.payload = payload;
        }

        public final String operation;
        public final long id;
        public final String key;
        public final String type;
        public final Integer location;
        public final Bundle payload;
    }

    /** An item as stored; a new object replaces it on every change. */
    static final class StoredItem {
        StoredItem(long id, String source, String library, String key, String user, UpdateInfo info, Integer kind) {
            this.id = id;
            this.source = source;
            this.library = library;
            this.key = key;
            this.user = user;
            this.info = info;
            this.kind = kind;
        }

        final long id;
        final String source;
        final String library;
        final String key;
        final String user;
        final UpdateInfo info;
        final Integer kind;
    }

    // ---- sources and sync

    synchronized void registerSources(List<String> sources, String packageName) {
        for (String source : sources) {
            m_sourcePackages.put(source, packageName);
        }
    }

    /** The package that registered the source, or null. */
    public synchronized String getPackage(String source) {
        return m_sourcePackages.get(source);
    }

    synchronized void beginSync(String source) {
        m_digests.put(source, new Digest());
        m_sessions.put(source, new HashSet<String>());
    }

    /** Removes the source's items that were not updated since beginSync. */
    synchronized List<Event> endSync(String source) {
        List<Event> events = new ArrayList<Event>();
        Set<String> touched = m_sessions.remove(source);
        if (touched == null) {
            return events;
        }
        Iterator<StoredItem> it = m_items.values().iterator();
        while (it.hasNext()) {
            StoredItem item = it.next();
            if (source.equals(item.source) && !touched.contains(itemKey(item.library, item.key))) {
                it.remove();
                forget(item);
                events.add(new Event("delete", item.id, item.key, item.library, null, null));
            }
        }
        return events;
    }

    synchronized String getSyncHash(String source) {
        Digest digest = m_digests.get(source);
        return (digest == null) ? null : digest.currentValue();
    }

    /**
     * Applies changes in order, and adds each to the source's sync hash the way the client's
     * SyncState does: user (unless empty), library, item id, then the payload's digest.
     */
    synchronized List<Event> updateItems(String source, String[] users, String[] libraries, String[] items,
                                         UpdatePayload[] payloads) throws IOException {
        List<Event> events = new ArrayList<Event>();
        Digest digest = m_digests.get(source);
        if (digest == null) {
            digest = new Digest();
            m_digests.put(source, digest);
        }
        Set<String> touched = m_sessions.get(source);

        for (int i = 0; i < items.length; i++) {
            String user = users[i];
            String library = libraries[i];
            String key = items[i];
            UpdatePayload payload = payloads[i];

            if (user != null && !user.equals("")) {
                digest.add(user);
            }
            digest.add(library);
            digest.add(key);
            if (payload instanceof Digestible) {
                ((Digestible) payload).digest(digest);
            }
            if (touched != null) {
                touched.add(itemKey(library, key));
            }

            StoredItem old = m_items.get(itemKey(library, key));
            if (payload == null) {
                if (old != null) {
                    m_items.remove(itemKey(library, key));
                    forget(old);
                    events.add(new Event("delete", old.id, key, library, null, null));
                }
            } else if (payload instanceof ItemSimilaritiesInfo) {
                m_similarities.put(key, (ItemSimilaritiesInfo) copyOf(payload, new ItemSimilaritiesInfo()));
            } else if (payload instanceof UpdateInfo) {
                UpdateInfo info = (UpdateInfo) copyOf(payload, new UpdateInfo());
                long id = (old == null) ? m_nextId++ : old.id;
                StoredItem item = new StoredItem(id, source, library, key, user, info, null);
                m_items.put(itemKey(library, key), item);
                events.addAll(changeEvents(old, item));
            }
        }
        return events;
    }

    // ---- favorites

    synchronized void addFavorite(String user, String library, String key, int verb, boolean fromUser) {
        removeFavorite(user, library, key);
        m_favorites.add(new Object[] { user, library, key, verb, fromUser });
    }

    synchronized void removeFavorite(String user, String library, String key) {
        Iterator<Object[]> it = m_favorites.iterator();
        while (it.hasNext()) {
            Object[] entry = it.next();
            if (entry[0].equals(user) && entry[1].equals(library) && entry[2].equals(key)) {
                it.remove();
            }
        }
    }

    /** Header user, type, key, verb, from_user, then one row per favorite. */
    synchronized List<QueryRow> favoriteRows(String user, String library) {
        List<QueryRow> rows = new ArrayList<QueryRow>();
        rows.add(header("user", "type", "key", "verb", "from_user"));
        for (Object[] entry : m_favorites) {
            if (matches(user, library, entry)) {
                rows.add(new QueryRow().add(entry[0]).add(entry[1]).add(entry[2]).add(entry[3]).add(entry[4]));
            }
        }
        return rows;
    }

    // ---- carousel, front first

    synchronized void addToCarousel(String user, String library, String key, boolean fromUser, boolean accessed) {
        Object[] existing = findCarouselEntry(user, library, key);
        if (existing != null && !accessed) {
            return;
        }
        if (existing != null) {
            m_carousel.remove(existing);
        }
        long accessTime = accessed ? System.currentTimeMillis()
                                   : ((existing == null) ? 0L : (Long) existing[4]);
        m_carousel.add(0, new Object[] { user, library, key, fromUser, accessTime });
    }

    synchronized void removeFromCarousel(String user, String library, String key) {
        Object[] existing = findCarouselEntry(user, library, key);
        if (existing != null) {
            m_carousel.remove(existing);
        }
    }

    /** Removes the user's entries whose library is the given one or whose item its source owns. */
    synchronized void removeAllFromCarousel(String user, String libraryOrSource) {
        Iterator<Object[]> it = m_carousel.iterator();
        while (it.hasNext()) {
            Object[] entry = it.next();
            StoredItem item = m_items.get(itemKey((String) entry[1], (String) entry[2]));
            boolean owned = entry[1].equals(libraryOrSource) || (item != null && libraryOrSource.equals(item.source));
            if (owned && (".".equals(user) || entry[0].equals(user))) {
                it.remove();
            }
        }
    }

    /** Header user, type, key, from_user, accessed, then one row per entry, front first. */
    synchronized List<QueryRow> carouselRows(String user, String library) {
        List<QueryRow> rows = new ArrayList<QueryRow>();
        rows.add(header("user", "type", "key", "from_user", "accessed"));
        for (Object[] entry : m_carousel) {
            if (matches(user, library, entry)) {
                rows.add(new QueryRow().add(entry[0]).add(entry[1]).add(entry[2]).add(entry[3]).add(entry[4]));
            }
        }
        return rows;
    }

    // ---- other notices

    synchronized Event thumbnailChanged(String library, String key) {
        StoredItem item = m_items.get(itemKey(library, key));
        return (item == null) ? null : new Event("thumbnail", item.id, key, library, null, null);
    }

    synchronized void setFtue(String source, String library, boolean active) {
        String entry = source + "\n" + library;
        if (active) {
            m_ftue.add(entry);
        } else {
            m_ftue.remove(entry);
        }
    }

    /** Pairs of source and library that are in their first-use phase. */
    synchronized List<String[]> ftueEntries() {
        List<String[]> entries = new ArrayList<String[]>();
        for (String entry : m_ftue) {
            entries.add(entry.split("\n", 2));
        }
        return entries;
    }

    synchronized void redirectVerbs(String source, List<String> items, List<String> verbs, String target,
                                    String targetId) {
        for (String item : items) {
            for (String verb : verbs) {
                m_redirects.put(source + "\n" + item + "\n" + verb, new String[] { target, targetId });
            }
        }
    }

    /**
     * Where a verb on an item of a source is redirected (the item's key or its library), as
     * {target, targetId}, or null.
     */
    public synchronized String[] getRedirect(String source, String library, String key, String verb) {
        String[] target = m_redirects.get(source + "\n" + key + "\n" + verb);
        return (target != null) ? target : m_redirects.get(source + "\n" + library + "\n" + verb);
    }

    // ---- queries

    /** Item rows for the item with this key in the library (none if absent). */
    synchronized List<QueryRow> itemRows(String library, String key) {
        List<QueryRow> rows = new ArrayList<QueryRow>();
        rows.add(header(QUERY_COLUMNS));
        StoredItem item = m_items.get(itemKey(library, key));
        if (item != null) {
            rows.add(queryRow(item));
        }
        return rows;
    }

    synchronized List<QueryRow> libraryRows(String library, String source) {
        List<QueryRow> rows = new ArrayList<QueryRow>();
        rows.add(header(QUERY_COLUMNS));
        for (StoredItem item : m_items.values()) {
            if (item.library.equals(library) && (source == null || source.equals(item.source))) {
                rows.add(queryRow(item));
            }
        }
        return rows;
    }

    synchronized List<QueryRow> collectionMembershipRows(long itemId) {
        List<QueryRow> rows = new ArrayList<QueryRow>();
        rows.add(header(QUERY_COLUMNS));
        for (Map.Entry<Long, Set<Long>> entry : m_members.entrySet()) {
            StoredItem collection = findById(entry.getKey());
            if (collection != null && entry.getValue().contains(itemId)) {
                rows.add(queryRow(collection));
            }
        }
        return rows;
    }

    synchronized List<QueryRow> itemMembershipRows(long collectionId) {
        List<QueryRow> rows = new ArrayList<QueryRow>();
        rows.add(header(QUERY_COLUMNS));
        Set<Long> members = m_members.get(collectionId);
        if (members != null) {
            for (Long memberId : members) {
                StoredItem member = findById(memberId);
                if (member != null) {
                    rows.add(queryRow(member));
                }
            }
        }
        return rows;
    }

    // ---- collections

    /** @return the new collection's consumer id */
    synchronized long createCollection(String title, String sortTitle, String languageTag, int kind,
                                       String phonetic) {
        long id = m_nextId++;
        UpdateInfo info = new UpdateInfo();
        info.setField(2, title);
        info.setField(3, (sortTitle == null || sortTitle.isEmpty()) ? title : sortTitle);
        info.setField(10, languageTag);
        info.setField(11, phonetic);
        String key = "collection/" + id;
        m_items.put(itemKey(COLLECTIONS_LIBRARY, key),
                    new StoredItem(id, null, COLLECTIONS_LIBRARY, key, "-", info, kind));
        m_members.put(id, new LinkedHashSet<Long>());
        return id;
    }

    /** Does nothing when either id is unknown. */
    synchronized void addToCollection(long collectionId, long itemId) {
        Set<Long> members = m_members.get(collectionId);
        if (members != null && findById(itemId) != null) {
            members.add(itemId);
        }
    }

    synchronized void removeFromCollection(long collectionId, long itemId) {
        Set<Long> members = m_members.get(collectionId);
        if (members != null) {
            members.remove(itemId);
        }
    }

    // ---- content provider views

    /** Provider rows of the items of a library (all libraries for null), by consumer id. */
    synchronized List<Map<String, Object>> libraryColumns(String library) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (StoredItem item : m_items.values()) {
            if (library == null || item.library.equals(library)) {
                rows.add(columnsOf(item));
            }
        }
        return rows;
    }

    synchronized List<Map<String, Object>> itemColumns(long id) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        StoredItem item = findById(id);
        if (item != null) {
            rows.add(columnsOf(item));
        }
        return rows;
    }

    /** Provider rows of the items on any carousel, front first. */
    synchronized List<Map<String, Object>> carouselColumns() {
        return columnsOfEntries(m_carousel);
    }

    synchronized List<Map<String, Object>> favoriteColumns() {
        return columnsOfEntries(m_favorites);
    }

    /** Rows (key, title, image_uri, insert_order) of the items similar to the item with this id. */
    synchronized List<Object[]> similarityRows(long targetId) {
        List<Object[]> rows = new ArrayList<Object[]>();
        StoredItem target = findById(targetId);
        ItemSimilaritiesInfo info = (target == null) ? null : m_similarities.get(target.key);
        if (info != null) {
            int order = 0;
            for (Map.Entry<String, ItemSimilaritiesInfo.Entry> entry : info.getEntryMap().entrySet()) {
                rows.add(new Object[] { entry.getKey(), entry.getValue().getTitle(),
                                        entry.getValue().getImageUri(), order++ });
            }
        }
        return rows;
    }

    // ---- helpers

    private CmsHostStore() {
    }

    private static String itemKey(String library, String key) {
        return library + "\n" + key;
    }

    private StoredItem findById(long id) {
        for (StoredItem item : m_items.values()) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /** Drops what refers to a removed item. */
    private void forget(StoredItem item) {
        m_members.remove(item.id);
        for (Set<Long> members : m_members.values()) {
            members.remove(item.id);
        }
    }

    private Object[] findCarouselEntry(String user, String library, String key) {
        for (Object[] entry : m_carousel) {
            if (entry[0].equals(user) && entry[1].equals(library) && entry[2].equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /** User "." matches every user; a null library matches every library. */
    private static boolean matches(String user, String library, Object[] entry) {
        return (".".equals(user) || entry[0].equals(user)) && (library == null || entry[1].equals(library));
    }

    private List<Map<String, Object>> columnsOfEntries(List<Object[]> entries) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Set<Long> seen = new HashSet<Long>();
        for (Object[] entry : entries) {
            StoredItem item = m_items.get(itemKey((String) entry[1], (String) entry[2]));
            if (item != null && seen.add(item.id)) {
                rows.add(columnsOf(item));
            }
        }
        return rows;
    }

    private static QueryRow header(String... columns) {
        QueryRow row = new QueryRow();
        for (String column : columns) {
            row.add(column);
        }
        return row;
    }

    private static QueryRow queryRow(StoredItem item) {
        return new QueryRow().add(item.id).add(item.library).add(item.key).add(item.user)
            .add(stringField(item.info, 2)).add(stringField(item.info, 3)).add(item.kind);
    }

    /**
     * The provider columns of an item: location is field 1, status is field 4 | field 9, dates
     * are in milliseconds.
     */
    static Map<String, Object> columnsOf(StoredItem item) {
        UpdateInfo info = item.info;
        Map<String, Object> columns = new LinkedHashMap<String, Object>();
        columns.put("key", item.key);
        columns.put("type", item.library);
        columns.put("id", item.id);
        columns.put("title", stringField(info, 2));
        columns.put("sort_title", stringField(info, 3));
        columns.put("author", stringField(info, 51));
        columns.put("sort_author", stringField(info, 52));
        columns.put("location", intField(info, 1));
        Integer userStatus = intField(info, 4);
        Integer globalStatus = intField(info, 9);
        columns.put("status", (userStatus == null && globalStatus == null) ? null
            : Integer.valueOf((userStatus == null ? 0 : userStatus) | (globalStatus == null ? 0 : globalStatus)));
        columns.put("last_access_date", dateField(info, 5));
        columns.put("publication_date", dateField(info, 53));
        columns.put("large_thumbnail", stringField(info, 6));
        columns.put("small_thumbnail", stringField(info, 7));
        columns.put("explore_thumbnail", stringField(info, 8));
        return columns;
    }

    /** add for a new item; update (with the changed columns) and download (location moved) otherwise. */
    private static List<Event> changeEvents(StoredItem old, StoredItem item) {
        List<Event> events = new ArrayList<Event>();
        Map<String, Object> columns = columnsOf(item);
        Integer location = (Integer) columns.get("location");
        if (old == null) {
            events.add(new Event("add", item.id, item.key, item.library, location, null));
            return events;
        }
        Map<String, Object> oldColumns = columnsOf(old);
        Bundle changed = new Bundle();
        for (Map.Entry<String, Object> column : columns.entrySet()) {
            if (!Objects.equals(column.getValue(), oldColumns.get(column.getKey()))) {
                putValue(changed, column.getKey(), column.getValue());
            }
        }
        if (!changed.isEmpty()) {
            events.add(new Event("update", item.id, item.key, item.library, location, changed));
        }
        if (location != null && !location.equals(oldColumns.get("location"))) {
            events.add(new Event("download", item.id, item.key, item.library, location, null));
        }
        return events;
    }

    private static void putValue(Bundle bundle, String key, Object value) {
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else {
            bundle.putString(key, (value == null) ? null : value.toString());
        }
    }

    private static String stringField(UpdateInfo info, int field) {
        Object value = info.getField(field);
        return (value == null) ? null : value.toString();
    }

    private static Integer intField(UpdateInfo info, int field) {
        Object value = info.getField(field);
        return (value instanceof Number) ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    private static Long dateField(UpdateInfo info, int field) {
        Object value = info.getField(field);
        return (value instanceof Date) ? Long.valueOf(((Date) value).getTime()) : null;
    }

    /** A copy through the payload's pipe form, as a remote service would receive it. */
    private static UpdatePayload copyOf(UpdatePayload payload, UpdatePayload empty) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        payload.writeToPipe(out);
        out.flush();
        empty.readFromPipe(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return empty;
    }

    private static CmsHostStore s_instance;

    private long m_nextId = 1;
    private final Map<String, StoredItem> m_items = new LinkedHashMap<String, StoredItem>();
    private final Map<String, String> m_sourcePackages = new HashMap<String, String>();
    private final Map<String, Digest> m_digests = new HashMap<String, Digest>();
    private final Map<String, Set<String>> m_sessions = new HashMap<String, Set<String>>();
    private final Map<String, ItemSimilaritiesInfo> m_similarities = new HashMap<String, ItemSimilaritiesInfo>();
    /** Entries {collection id -> member ids}, in the order members were added. */
    private final Map<Long, Set<Long>> m_members = new LinkedHashMap<Long, Set<Long>>();
    /** Entries {user, library, key, verb, fromUser}. */
    private final List<Object[]> m_favorites = new ArrayList<Object[]>();
    /** Entries {user, library, key, fromUser, accessTime}, front first. */
    private final List<Object[]> m_carousel = new ArrayList<Object[]>();
    private final Set<String> m_ftue = new LinkedHashSet<String>();
    private final Map<String, String[]> m_redirects = new HashMap<String, String[]>();
}
