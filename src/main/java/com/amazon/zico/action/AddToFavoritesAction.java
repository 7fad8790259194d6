/*
 * Offers adding to favorites when every selected document is a non-folder not yet marked favorite,
 * and passes each document to the adapter in turn.
 */
package com.amazon.zico.action;

import com.amazon.zico.adapter.DocumentActionAdapter;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentMetadata;

import java.util.List;

import javax.inject.Inject;

/**
 * Adds documents that are not favorites yet to the favorites.
 */
public class AddToFavoritesAction extends AbstractDocumentAction {

    private final DocumentActionAdapter adapter;

    @Inject
    public AddToFavoritesAction(DocumentActionAdapter adapter) {
        super(R.id.action_add_to_favorites);
        this.adapter = adapter;
    }

    @Override
    protected boolean appliesTo(DocumentMetadata document) {
        // One favorite in the selection hides the action for all of it: a plain document plus a
        // favorite one gives false.
        return !document.isFolder() && !document.isFavorite();
    }

    @Override
    public void executeFor(List<? extends DocsListingObject> documents) {
        // Calls the adapter once per document, with no check of appliesTo here.
        for (DocsListingObject document : documents) {
            adapter.addToFavorites(document);
        }
    }
}
