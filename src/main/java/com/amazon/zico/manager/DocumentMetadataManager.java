package com.amazon.zico.manager;

import com.amazon.zico.model.DocumentMetadata;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/**
 * Looks up what the actions on documents need to know about them.
 */
public interface DocumentMetadataManager {

    /**
     * @return a future of the metadata of the documents with these object ids; ids with no
     *         document are left out
     */
    ListenableFuture<List<DocumentMetadata>> getMetadata(Iterable<String> objectIds);
}
