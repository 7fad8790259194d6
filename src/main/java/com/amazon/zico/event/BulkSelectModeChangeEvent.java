/*
 * Change event that announces a new bulk-select mode through newValue.
 */
package com.amazon.zico.event;

import com.amazon.zico.model.BulkSelectMode;

public class BulkSelectModeChangeEvent extends ChangeEvent<BulkSelectMode> {
    public BulkSelectModeChangeEvent(final BulkSelectMode newValue) {
        super(newValue);
    }
}
