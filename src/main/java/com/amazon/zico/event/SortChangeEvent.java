package com.amazon.zico.event;

import com.amazon.zico.model.Sort;

/**
 * Change event announcing a newly chosen Sort through newValue.
 */
public class SortChangeEvent extends ChangeEvent<Sort> {
    public SortChangeEvent(Sort newValue) {
        super(newValue);
    }
}
