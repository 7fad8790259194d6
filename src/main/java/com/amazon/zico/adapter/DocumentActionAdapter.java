package com.amazon.zico.adapter;

import com.amazon.zico.model.DocsListingObject;

/**
 * The common actions to be performed on a document. The name uses Adapter to mean "A class that lets you use an
 * interface somehow".
 */
public interface DocumentActionAdapter {
    void downloadDoc(final DocsListingObject doc);
    void uploadDoc(final DocsListingObject doc);
    void cancelDownload(DocsListingObject doc);
    void printDoc(final DocsListingObject doc);
    /**
     * Single-document operations take one doc, while emailing and deleting take an Iterable so
     * several docs can be handled in one call.
     */
    void emailDocs(final Iterable<? extends DocsListingObject> docs);
    void deleteDocs(final Iterable<? extends DocsListingObject> docs);
    void addToFavorites(final DocsListingObject doc);
    void addToCollection(final DocsListingObject doc);
}
