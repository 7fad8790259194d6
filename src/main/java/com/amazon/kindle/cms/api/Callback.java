/*
 * Declares what a registered source answers to: a request to publish its content again, and a
 * request to run a verb on one item, whose outcome travels back as a Result code.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Implemented by a source to answer the CMS Content Service; registered with
 * {@link CMSApi#registerCallback(Uri, Callback)} and called from {@link CallbackService}.
 */
public interface Callback {
    /**
     * Outcome of a verb, returned to the service as its code.
     */
    enum Result {
        Success(0),
        Failure(1);

        /**
         * The number the service receives: 0 for Success and 1 for Failure.
         */
        private final int m_code;

        private Result(int code) {
            m_code = code;
        }

        public int getCode() {
            return m_code;
        }
    }

    /**
     * The service asks the source to publish its content again.
     */
    void sync(CMSServer server, Uri source);

    /**
     * The service asks the source to run a verb (such as "open" or "download") on one of its items.
     */
    Result execute(CMSServer server, Uri source, Uri library, String id, String verb);
}
