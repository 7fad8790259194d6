package com.amazon.zico.event;

import com.amazon.zico.model.Location;

/**
 * Change event announcing a newly selected Location through newValue.
 */
public class LocationChangeEvent extends ChangeEvent<Location> {
    public LocationChangeEvent(Location newValue) {
        super(newValue);
    }
}
