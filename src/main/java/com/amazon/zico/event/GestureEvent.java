package com.amazon.zico.event;

import com.amazon.zico.model.Gesture;

/**
 * Event carrying a single Gesture in a public final field.
 */
public class GestureEvent extends DomainEvent {
    public final Gesture gesture;

    public GestureEvent(Gesture gesture) {
        this.gesture = gesture;
    }
}
