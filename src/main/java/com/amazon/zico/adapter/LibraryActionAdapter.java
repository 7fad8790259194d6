package com.amazon.zico.adapter;

import android.view.View;

import com.amazon.zico.event.DocumentClickEvent;
import com.amazon.zico.model.Location;
import com.amazon.zico.model.Sort;

/**
 * The common actions to be performed on the library.
 */
public interface LibraryActionAdapter {

    /**
     * Navigates back from the library.
     */
    void navigateBack();

    /**
     * On document click
     * @param event The doc click event
     */
    void onDocumentClick(final DocumentClickEvent event);

    /**
     * Shows the context menu in place
     * @param viewClicked The view whose click caused the menu
     * @param adapterPositionIndex The index inside the adapter
     */
    void showContextMenu(final View viewClicked, final int adapterPositionIndex);

    /**
     * Sets the sort used for this library
     * @param sort The sort to use
     */
    void setSort(Sort sort);

    /**
     * Sets the given location for the library
     * @param location The location of the library
     */
    void setLocation(Location location);

}
