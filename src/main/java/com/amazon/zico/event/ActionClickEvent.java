package com.amazon.zico.event;

import com.google.common.collect.ImmutableList;

/**
 * Event carrying the id of a clicked action item.
 */
public class ActionClickEvent extends DomainEvent {
    public final int itemId;

    public ActionClickEvent(int itemId) {
        this.itemId = itemId;
    }

    /**
     * Appends the "itemId" key and its value after the superclass pairs.
     */
    @Override
    protected ImmutableList<Object> getKeyValuePairs() {
        return ImmutableList.builder()
                .addAll(super.getKeyValuePairs())
                .add("itemId", itemId)
                .build();
    }
}
