/*
 * Base of the items read back from the service, holding the producer id and the consumer id;
 * subclasses supply the locale-ordered title.
 */
package com.amazon.kindle.cms.api;

import com.amazon.kindle.cms.api.consumer.ContentException;

/**
 * An entry of a CMS library. The id is the producer's id of the item; the consumer id is the
 * service's number for it, known only for items read back through a {@link Query}.
 */
public abstract class Item {
    /**
     * consumerId is null for an item the producer builds; QueryImpl passes the row's id column for
     * items it reads back.
     */
    Item(String id, Long consumerId) {
        m_id = id;
        m_consumerId = consumerId;
    }

    public String getId() {
        return m_id;
    }

    /**
     * @return the service's id of the item, or null for an item built by the producer
     */
    public Long getConsumerId() {
        return m_consumerId;
    }

    /**
     * The item's title, ordered as the localizer's locale orders it.
     *
     * @throws ContentException when the item carries no title
     */
    public abstract SortableName getTitle(Localizer localizer) throws ContentException;

    private final String m_id;
    private final Long m_consumerId;
}
