/*
 * Defines the contract each document action meets: appliesTo decides whether the menu offers it
 * for a selection, and executeFor carries it out on the selected documents.
 */
package com.amazon.zico.action;

import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentMetadata;
import com.amazon.zico.util.ItemIdProvider;

import java.util.List;

/**
 * An action on selected documents, shown as the item of the document_actions menu with the id
 * {@link #getItemId()}.
 */
public interface DocumentAction extends ItemIdProvider {

    /**
     * @return true when the action can be run on all of these documents together
     */
    boolean appliesTo(List<DocumentMetadata> documents);

    void executeFor(List<? extends DocsListingObject> documents);
}
