package com.amazon.zico.event;

import com.amazon.zico.model.SmartTab;

/**
 * Change event announcing a newly selected SmartTab through newValue.
 */
public class TabSelectionChangeEvent extends ChangeEvent<SmartTab> {
    public TabSelectionChangeEvent(SmartTab newValue) {
        super(newValue);
    }
}
