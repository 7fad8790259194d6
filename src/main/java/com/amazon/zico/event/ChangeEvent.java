package com.amazon.zico.event;

/**
 * Base for events that announce one new value; toString prints the concrete class name with that
 * value.
 */
abstract class ChangeEvent<T> extends DomainEvent {
    public final T newValue;

    public ChangeEvent(final T newValue) {
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        return String.format("%s{newValue=%s}", this.getClass().getSimpleName(), this.newValue);
    }
}
