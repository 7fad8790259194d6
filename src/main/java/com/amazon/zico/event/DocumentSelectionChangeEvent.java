package com.amazon.zico.event;

import com.amazon.zico.model.DocsListingObject;
import com.google.common.collect.ImmutableList;

/**
 * Change event carrying the current document selection as an ImmutableList of DocsListingObject.
 */
public class DocumentSelectionChangeEvent extends ChangeEvent<ImmutableList<DocsListingObject>> {
    public DocumentSelectionChangeEvent(final ImmutableList<DocsListingObject> newValue) {
        super(newValue);
    }
}
