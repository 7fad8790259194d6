/*
 * Callback interface through which a caller sets which SmartTab is currently active.
 */
package com.amazon.zico.adapter;

import com.amazon.zico.model.SmartTab;

public interface TabActionAdapter {
    void setActiveSmartTab(SmartTab tab);
}
