package com.amazon.zico.manager;

import com.amazon.zico.util.DomainObject;

/**
 * Base class for application level, long-lived, state containing objects
 */
class AbstractManager extends DomainObject {

    /**
     * With the class package-private, only subclasses in this package can create one.
     */
    protected AbstractManager() {
    }

}
