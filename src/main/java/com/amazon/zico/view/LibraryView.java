/*
 * Contract for the library listing screen: it looks up and binds item views by id, enters and
 * leaves bulk selection, and reads the current selection as an immutable list.
 */
package com.amazon.zico.view;

import android.view.View;

import com.amazon.zico.model.DocsListingObject;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

/**
 * View for the Library listing screen.
 */
public interface LibraryView {

    int GET_SELECTION_MAX_ITEMS = 100;

    public View findItem(String id);

    public void onBindItem(View view);

    public void enterBulkSelectMode(Optional<String> id);

    public void exitBulkSelectMode();

    public boolean isBulkSelectModeAllowed();

    public ImmutableList<DocsListingObject> getSelection();
}
