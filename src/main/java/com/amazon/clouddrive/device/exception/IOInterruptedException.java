/*
 * Extends IOException rather than the Cloud Drive exceptions, so stream code can throw it through
 * its existing IOException signatures.
 */
package com.amazon.clouddrive.device.exception;

import java.io.IOException;

/**
 * Thrown from inside a transfer's stream when the thread was interrupted or the transfer was
 * cancelled.
 */
public class IOInterruptedException extends IOException {

    private static final long serialVersionUID = 1L;

    public IOInterruptedException() {
        super();
    }
}
