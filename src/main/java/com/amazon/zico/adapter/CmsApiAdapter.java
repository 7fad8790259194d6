/*
 * Loads book collections from the CMS API, then the document ids each one holds, and keeps both
 * for later reads. fetchData connects with this object as the callback. onConnect queries the
 * collections library and keeps only those of kind BOOK. It then runs one membership query per
 * kept collection to fill idMap. getCollectionList and getDocIds only return that state, so they
 * have data only after onConnect has run, and each onConnect replaces both the list and the map.
 */
package com.amazon.zico.adapter;

import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CollectionItem;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.ContentReader;
import com.amazon.kindle.cms.api.DocItem;
import com.amazon.kindle.cms.api.Item;
import com.amazon.kindle.cms.api.LibraryType;
import com.amazon.kindle.cms.api.Query;
import com.amazon.kindle.cms.api.consumer.ContentException;
import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.util.ConversionUtil;
import com.amazon.zico.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * CmsApiAdapter can fetch Collections as well as Docs for each collection.
 */
public class CmsApiAdapter implements CMSApi.ConnectionCallback {
    private static final Logger LOG = LogUtil.getLogger(CmsApiAdapter.class);

    @Inject
    AbstractActivity activity;
    /**
     * Null until the first onConnect, replaced on every later one, and holds only collections
     * whose kind is BOOK.
     */
    private List<CollectionItem> collectionItemList;
    // <Collection ID, List of Doc IDs present in that collection>
    private HashMap<String, List<String>> idMap;

    public void fetchData() {
        try {
            // A CommunicationException from connect is logged here and not rethrown, so fetchData
            // returns normally either way.
            CMSApi.instance(activity).connect(this);
        } catch (CommunicationException e) {
            LOG.error("Unable to connect to CMSApi", e);
        }
    }

    @Override
    public void onConnect(CMSServer cmsServer) {
        // Fetch items
        collectionItemList = new ArrayList<>();

        try {
            // The same query object serves the collections listing and every membership query that
            // follows.
            Query query = cmsServer.beginQuery();
            query.queryLibrary(LibraryType.COLLECTIONS, new ContentReader<Item>() {
                @Override
                protected void processItem(Item item) {
                    // The cast relies on the COLLECTIONS library yielding CollectionItem
                    // instances. A collection whose kind cannot be read is logged and skipped, and
                    // the scan goes on.
                    CollectionItem ci = (CollectionItem) item;
                    try {
                        if (ci.getCollectionKind() == CollectionItem.Kind.BOOK) {
                            collectionItemList.add(ci);
                        }
                    } catch (ContentException e) {
                        LOG.error("Failed to get collection kind: " + ci.getId(), e);
                    }
                }
            }, null);

            // Works from the list as the reader above filled it, so only book collections get a
            // membership query.
            fetchDocsForEachCollection(collectionItemList, query);

        } catch (CommunicationException e) {
            LOG.error("Unable to fetch Collection Items", e);
        }
    }

    @Override
    public void onConnectException(Throwable throwable) {
        LOG.error("Error while connecting to CMSApi", throwable);
    }

    @Override
    public void onDisconnect() {

    }

    /**
     * Converts the id of each DocItem member with ConversionUtil.cmsItemKeyToObjectId and ignores
     * other item types. The membership query uses the collection's consumer id, but the map key is
     * its getId. If a query throws, the put still runs, so that collection maps to whatever ids
     * were read before the failure, possibly none.
     */
    private void fetchDocsForEachCollection(final List<CollectionItem> collectionList, Query query) {
        idMap = new HashMap<>();
        for (final CollectionItem collectionItem : collectionList) {
            final List<String> idList = new ArrayList<>();
            try {
                query.queryItemMembership(collectionItem.getConsumerId(), new ContentReader<Item>() {
                    String docId;

                    @Override
                    protected void processItem(Item item) {
                        if (item instanceof DocItem) {
                            DocItem docItem = (DocItem) item;
                            docId = ConversionUtil.cmsItemKeyToObjectId(docItem.getId());
                            idList.add(docId);
                        }
                    }
                });
            } catch (CommunicationException e) {
                LOG.error("Unable to fetch DocItems", e);
            }
            idMap.put(collectionItem.getId(), idList);
        }
    }

    public List<CollectionItem> getCollectionList() {
        return collectionItemList;
    }

    private String[] listToArray(List<String> idList) {
        return idList.toArray(new String[idList.size()]);
    }

    /**
     * The key must be a collection's getId value, not its consumer id. The result is a new array
     * built from the stored list, so changing the array leaves idMap unchanged.
     */
    public String[] getDocIds(String key) {
        return listToArray(idMap.get(key));
    }

}
