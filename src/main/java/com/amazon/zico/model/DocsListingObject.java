package com.amazon.zico.model;

/**
 * An interface implemented by objects that can be shown on documents listing - be it grid, list or
 * something else.
 */
public interface DocsListingObject {

    /**
     * @return <b>local id</b> of the doc - the id assigned by local Docs Api - or null
     */
    String getObjectId();

    /**
     * @return remote Docs API id of the doc
     */
    String getAsin();

    /**
     * @return source identifier of the doc.
     */
    Source getSource();

    /**
     * @return source identifier of the doc in case of folders merging
     */
    Source getOriginalSource();

    /**
     * @return user visible name of the doc
     */
    String getName();

    /**
     * @return user visible name of the doc, potentially beautified by Docs API. This name should be
     * used in user-facing listings.
     */
    String getDisplayName();

}
