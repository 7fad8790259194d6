/*
 * Reads document favorites from the CMS content provider on the injected executor and returns
 * their object ids as a future. The task queries favorites of the doc item type and projects only
 * the key column. It converts each key with ConversionUtil and closes the cursor on every exit
 * path. Both injected fields must be set before getFavoriteObjectIds is called.
 */
package com.amazon.zico.adapter;

import android.content.Context;
import android.database.Cursor;

import com.amazon.kindle.cms.api.consumer.CMSContentProvider;
import com.amazon.kindle.cms.api.consumer.ContentException;
import com.amazon.zico.util.ConversionUtil;
import com.amazon.zico.util.LogUtil;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Adapter for the content provider library.
 */
public class CmsContentProviderAdapter {
    private static final Logger LOG = LogUtil.getLogger(CmsContentProviderAdapter.class);
    /**
     * Only one column is projected, so index 0 in the cursor loop always reads this key.
     */
    private static final String[] QUERY_PROJECTION = { "key" };

    @Inject
    Context context;

    @Inject
    ListeningExecutorService executor;

    /**
     * Return Object ids of all the favorites of the doc item type.
     */
    public ListenableFuture<Set<String>> getFavoriteObjectIds() {
        return this.executor.submit(new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws ContentException {
                Cursor cursor = null;
                try {
                    final CMSContentProvider contentProvider = new CMSContentProvider(CmsContentProviderAdapter.this.context);
                    // Offset 0 with a limit of Integer.MAX_VALUE asks for every matching row at
                    // once. A ContentException thrown from call completes the returned future
                    // exceptionally.
                    cursor = contentProvider.queryFavorites(QUERY_PROJECTION, "type = ?", new String[] { CMSContentProvider.DOC_ITEM_TYPE }, null, 0, Integer.MAX_VALUE);
                    if (cursor == null) {
                        LOG.warn("cursor is null");
                        // A null cursor produces an empty set rather than a failed future.
                        return new HashSet<>();
                    }

                    final Set<String> objectIds = new HashSet<>();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        final String cmsItemKey = cursor.getString(0);
                        final String objectId = ConversionUtil.cmsItemKeyToObjectId(cmsItemKey);
                        // Results go into a set, so two keys that convert to the same object id
                        // leave a single entry.
                        objectIds.add(objectId);
                    }

                    return objectIds;
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        });
    }
}
