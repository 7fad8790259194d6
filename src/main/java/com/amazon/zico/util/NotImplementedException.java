package com.amazon.zico.util;

/**
 * Indicates that a method has not yet been implemented.
 */
public class NotImplementedException extends UnsupportedOperationException {

    /**
     * Unchecked, and caught by any handler for UnsupportedOperationException.
     */
    public NotImplementedException() {
    }

    public NotImplementedException(final String msg) {
        super(msg);
    }
}
