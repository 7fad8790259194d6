/*
 * Carries one Code alongside the usual message and cause, so callers can branch on the kind of
 * failure.
 */
package com.amazon.kindle.cms.api;

/**
 * A failed exchange with the CMS Content Service; the code tells what kind of failure.
 */
public class CommunicationException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Failure kinds.
     */
    public enum Code {
        /**
         * A call to the service failed in the binder.
         */
        RemoteException,

        /**
         * The service's version is not one this library works with, or the service is too old
         * for the call.
         */
        VersionMismatch,

        /**
         * Data from the service could not be read.
         */
        SerializationProblem,

        /**
         * The service could not be bound, or is no longer bound.
         */
        NoConnection,

        /**
         * The source has no callback registered with CMSApi.registerCallback.
         */
        UnregisteredSource
    }

    public CommunicationException(Code code) {
        // The message is the code's name, for example NoConnection, so a logged exception shows
        // its kind without a call to getCode.
        super(code.name());
        m_code = code;
    }

    public CommunicationException(Code code, Throwable cause) {
        super(code.name(), cause);
        m_code = code;
    }

    public Code getCode() {
        return m_code;
    }

    private final Code m_code;
}
