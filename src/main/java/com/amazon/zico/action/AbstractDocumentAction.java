/*
 * Gives document actions a fixed menu item id and turns a per-document test into a test for a
 * whole selection.
 */
package com.amazon.zico.action;

import com.amazon.zico.model.DocumentMetadata;

import java.util.List;

/**
 * A document action that applies to a selection when it applies to each document of it.
 */
abstract class AbstractDocumentAction implements DocumentAction {

    private final int itemId;

    protected AbstractDocumentAction(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    /**
     * An empty selection gets no action.
     */
    @Override
    public boolean appliesTo(List<DocumentMetadata> documents) {
        // Without this check an empty list would pass the loop below and return true.
        if (documents.isEmpty()) {
            return false;
        }
        for (DocumentMetadata document : documents) {
            // Stops at the first document that fails, so a single excluded document, such as one
            // folder, hides the action for the whole selection.
            if (!appliesTo(document)) {
                return false;
            }
        }
        return true;
    }

    protected abstract boolean appliesTo(DocumentMetadata document);
}
