/*
 * Checked exception that CMSBroadcastParser.parse throws when a broadcast lacks required extras or
 * names an unknown operation.
 */
package com.amazon.kindle.cms.api.consumer;

/**
 * Content from the CMS could not be read or understood.
 */
public class ContentException extends Exception {
    private static final long serialVersionUID = 1L;

    public ContentException(String message) {
        super(message);
    }

    public ContentException(String message, Throwable cause) {
        super(message, cause);
    }
}
