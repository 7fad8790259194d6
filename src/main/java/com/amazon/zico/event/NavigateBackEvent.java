package com.amazon.zico.event;

/**
 * Event with no payload that asks for navigation back.
 */
public class NavigateBackEvent extends DomainEvent {
    public NavigateBackEvent() {
    }
}
