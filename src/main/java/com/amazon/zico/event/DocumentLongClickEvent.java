/*
 * Event for a long press on a document in a list, carrying the pressed view, its position and its
 * DocumentTag.
 */
package com.amazon.zico.event;

import android.view.View;

import com.amazon.zico.model.DocumentTag;

import java.util.Locale;

public class DocumentLongClickEvent extends DomainEvent {
    public final View view;
    public final int position;
    public final DocumentTag tag;

    public DocumentLongClickEvent(final View view, final int position, final DocumentTag tag) {
        this.view = view;
        this.position = position;
        this.tag = tag;
    }

    /**
     * Prints only the class name and position, for example "DocumentLongClickEvent (position=3)";
     * Locale.ENGLISH keeps the formatting independent of the device locale.
     */
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%s (position=%d)", this.getClass().getSimpleName(), this.position);
    }
}
