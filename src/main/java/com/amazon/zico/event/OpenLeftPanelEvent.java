package com.amazon.zico.event;

/**
 * Event with no payload that asks for the left panel to open.
 */
public class OpenLeftPanelEvent extends DomainEvent {
    public OpenLeftPanelEvent() {}
}
