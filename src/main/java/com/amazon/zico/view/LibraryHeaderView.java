package com.amazon.zico.view;

import com.amazon.zico.action.DocumentAction;
import com.amazon.zico.model.BulkSelectMode;
import com.amazon.zico.model.LibraryFilter;
import com.amazon.zico.model.Sort;
import com.google.common.collect.ImmutableCollection;

/**
 * View for the Library listing screen header.
 *
 * Uses {@link #showBulkSelectMode(BulkSelectMode)} to switch between its display modes.
 */
public interface LibraryHeaderView {

    public void init();

    public void showBulkSelectMode(BulkSelectMode bulkSelectMode);

    /**
     * Takes the number of documents currently selected.
     */
    public void setDocumentsSelected(int selected);

    public void showSort(Sort sort);

    public void hideContextualActionBar();

    /**
     * Shows the bar with these actions; hideContextualActionBar reverses it.
     */
    void showContextualActionBar(ImmutableCollection<DocumentAction> actions);

    /**
     * Replaces the actions shown without toggling the bar.
     */
    void setDisplayedActions(ImmutableCollection<DocumentAction> actions);

    void showFilter(LibraryFilter libraryFilter);
}
