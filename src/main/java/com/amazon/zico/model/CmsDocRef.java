package com.amazon.zico.model;

/**
 * Interface implemented by any document reference objects that use S2K CMS to store and retrieve
 * document metadata information. They are used for keeping track of various CMS-related identifiers.
 */
public interface CmsDocRef {
    /**
     * @return a string containing native Documents ID of the document referenced by this object
     */
    String getDocsId();

    /**
     * @return a string containing CMS ID of the document referenced by this object, or empty string
     * if CMS ID not known.
     */
    String getCmsId();
}
