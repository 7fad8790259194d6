/*
 * Answers metadata lookups by reading rows from the documents database on the injected executor
 * and turning each row into a DocumentMetadataImpl. Each row gets the download state from the
 * download manager and its local file path. Rows that are not folders also get the favorite flag
 * from the content system. The caller receives a ListenableFuture, which fails if the database or
 * download-manager calls throw.
 */
package com.amazon.zico.manager;

import com.amazon.clouddrive.cms.CmsConsumer;
import com.amazon.kindle.cms.api.consumer.ContentException;
import com.amazon.zico.manager.impl.DocumentMetadataImpl;
import com.amazon.zico.model.DocumentMetadata;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.provider.DocumentContentProvider;
import com.amazon.zico.util.LogUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Builds document metadata from the documents database, the download manager and the CMS
 * favorites, on the injected executor.
 */
public class LegacyDocumentMetadataManager implements DocumentMetadataManager {

    private static final Logger LOG = LogUtil.getLogger(LegacyDocumentMetadataManager.class);

    private final DatabaseImpl database;
    private final DocsDownloadManager downloadManager;
    private final ListeningExecutorService executor;

    @Inject
    public LegacyDocumentMetadataManager(DatabaseImpl database, DocsDownloadManager downloadManager,
            ListeningExecutorService executor) {
        this.database = database;
        this.downloadManager = downloadManager;
        this.executor = executor;
    }

    @Override
    public ListenableFuture<List<DocumentMetadata>> getMetadata(final Iterable<String> objectIds) {
        // Copied now, so a later change of the caller's collection does not reach the lookup.
        final List<String> ids = ImmutableList.copyOf(objectIds);
        return executor.submit(new Callable<List<DocumentMetadata>>() {
            @Override
            public List<DocumentMetadata> call() throws Exception {
                // Sized for the requested ids. Ids with no row produce no entry, so the list can
                // be shorter, and its order follows database.getDocuments.
                final List<DocumentMetadata> metadata = new ArrayList<>(ids.size());
                for (DocumentsRow row : database.getDocuments(ids)) {
                    metadata.add(createMetadata(row));
                }
                return metadata;
            }
        });
    }

    /**
     * The builder is built twice. The first build gives an object to test isFolder on and to hand
     * to the favorites lookup. The second build returns the same values plus the favorite flag.
     */
    private DocumentMetadata createMetadata(DocumentsRow row) {
        final DocumentMetadataImpl.Builder builder = DocumentMetadataImpl.builder(row)
                .setDownloadState(downloadManager.getDownloadState(row.objectId))
                .setLocalPath(DocumentContentProvider.getDocumentPath(row));
        final DocumentMetadataImpl metadata = builder.build();
        if (!metadata.isFolder()) {
            try {
                builder.setIsFavorite(CmsConsumer.isInFavorites(metadata));
            } catch (ContentException e) {
                // The favorite flag is left unset, which reads as not a favorite.
                LOG.error("Failed to read favorite state: objectId={}", row.objectId, e);
            }
        }
        // A new object is built from the same builder, so the favorite flag set above is included.
        // The first object is dropped.
        return builder.build();
    }
}
