package com.amazon.zico.event;

import com.amazon.zico.util.DomainObject;

/**
 * Base class for domain events.
 */
public class DomainEvent extends DomainObject {
    /**
     * Protected, so only subclasses create events. This class adds nothing to DomainObject.
     */
    protected DomainEvent() {}
}
