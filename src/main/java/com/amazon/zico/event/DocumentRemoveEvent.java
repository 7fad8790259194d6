/*
 * Reports that the document with the given object id now has a new DocumentLocation. Unlike the
 * DomainEvent classes, it has no base class and exposes its data through getters.
 */
package com.amazon.zico.event;

import com.amazon.zico.model.DocumentLocation;

public class DocumentRemoveEvent {
    private final String objectId;
    private final DocumentLocation newLocation;

    public DocumentRemoveEvent(final String objectId, final DocumentLocation location) {
        this.objectId = objectId;
        this.newLocation = location;
    }

    public String getObjectId() {
        return objectId;
    }

    public DocumentLocation getNewLocation() {
        return newLocation;
    }
}
