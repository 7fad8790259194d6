/*
 * Collects the eight injected document actions into one fixed list, so callers can walk all of
 * them or look one up by menu item id.
 */
package com.amazon.zico.action;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import javax.inject.Inject;

/**
 * All the actions of the document_actions menu.
 */
public class DocumentActions {

    private final ImmutableList<DocumentAction> possibleActions;

    @Inject
    public DocumentActions(DeleteAction deleteAction, DownloadAction downloadAction,
            CancelDownloadAction cancelDownloadAction, AddToFavoritesAction addToFavoritesAction,
            EmailAction emailAction, PrintAction printAction, UploadAction uploadAction,
            AddToCollectionsAction addToCollectionsAction) {
        // The order here is the order getPossibleActions returns and the order findAction
        // searches.
        possibleActions = ImmutableList.<DocumentAction>of(deleteAction, downloadAction, cancelDownloadAction,
                addToFavoritesAction, emailAction, printAction, uploadAction, addToCollectionsAction);
    }

    /**
     * @return the action of this menu item id, or absent
     */
    public Optional<DocumentAction> findAction(int itemId) {
        // Linear search; if two actions shared an item id, the one earlier in the list would
        // always be returned.
        for (DocumentAction action : possibleActions) {
            if (action.getItemId() == itemId) {
                return Optional.of(action);
            }
        }
        return Optional.absent();
    }

    public ImmutableCollection<DocumentAction> getPossibleActions() {
        // Returns the immutable list itself, so callers cannot change the set of actions.
        return possibleActions;
    }
}
