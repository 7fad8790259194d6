/*
 * Immutable event that holds one MimeType, fixed at construction.
 */
package com.amazon.zico.event;

/**
 * Asks for a new document of the given type.
 */
public class CreateDocumentEvent extends DomainEvent {

    /**
     * The kinds of document that can be created. toString() gives the MIME type.
     */
    public enum MimeType {
        WORD("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        EXCEL("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
        POWERPOINT("application/vnd.openxmlformats-officedocument.presentationml.presentation");

        /**
         * The Office Open XML MIME string is returned unchanged by toString, so name() rather than
         * toString() gives the constant's name.
         */
        private final String mimeType;

        MimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        @Override
        public String toString() {
            return mimeType;
        }
    }

    /**
     * May be null, since the constructor does not check it.
     */
    private final MimeType mimetype;

    public CreateDocumentEvent(MimeType mimetype) {
        this.mimetype = mimetype;
    }

    public MimeType getMimetype() {
        return mimetype;
    }
}
