/*
 * Offers adding to collections for exactly one non-folder document, and hands each given document
 * to the adapter.
 */
package com.amazon.zico.action;

import com.amazon.zico.adapter.DocumentActionAdapter;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentMetadata;

import java.util.List;

import javax.inject.Inject;

/**
 * Adds one document to collections, through the collections dialog.
 */
public class AddToCollectionsAction extends AbstractDocumentAction {

    private final DocumentActionAdapter adapter;

    @Inject
    public AddToCollectionsAction(DocumentActionAdapter adapter) {
        super(R.id.action_add_to_collections);
        this.adapter = adapter;
    }

    @Override
    public boolean appliesTo(List<DocumentMetadata> documents) {
        // The size check comes first, so a selection of more than one document is rejected before
        // any per-document test; two plain documents give false.
        return documents.size() == 1 && super.appliesTo(documents);
    }

    @Override
    protected boolean appliesTo(DocumentMetadata document) {
        return !document.isFolder();
    }

    @Override
    public void executeFor(List<? extends DocsListingObject> documents) {
        // Loops over every document given and does not itself check appliesTo.
        for (DocsListingObject document : documents) {
            adapter.addToCollection(document);
        }
    }
}
