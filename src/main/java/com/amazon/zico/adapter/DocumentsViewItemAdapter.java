package com.amazon.zico.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.amazon.zico.model.DocumentBadge;
import com.amazon.zico.model.Icon;
import com.google.common.base.Optional;

import java.util.Map;

/**
 * Abstract API for libraryView list item's UI properties. Thereby removing the need for
 * UI properties (eg progressbar) to be managed by Adapter/Framework.
 */
public interface DocumentsViewItemAdapter {
    /**
     * Called when the adapter is assigned to a view
     * @param context The current context
     * @param view The view to attach to
     * @param imageParams Any params that can be used to inform how an image is loaded
     */
    void attachToView(Context context, View view, Map<String, Object> imageParams);

    /**
     * Sets or hides the image resource for this item
     * @param icon The image or placeholder for the document
     */
    void setIcon(Icon icon);

    /**
     * Sets the primary title of this item
     * @param text The title
     */
    void setPrimaryText(CharSequence text);

    /**
     * Sets the secondary title or other such text
     * @param text Usually something like "24MB PDF"
     */
    void setSecondaryText(CharSequence text);

    /**
     * Sets the progress bar lengths
     * @param progress int progress from 0 to 100
     */
    void setDownloadProgress(int progress);

    /**
     * Sets the peek text.
     * @param text The last read snippet
     */
    void setSecondaryPeekText(CharSequence text);

    /**
     * Returns the checkbox this item is associated with or null
     * @return Checkbox from this view item or null
     */
    CheckBox getCheckbox();

    /**
     * Returns whether peek mode is supported
     * @return true/false if peek is supported
     */
    boolean isPeekModeSupported();

    /**
     * Sets the content description for this view item.
     * @param desc The content description
     */
    void setContentDescription(CharSequence desc);

    /**
     * Sets the reading progress for this view item.
     * @param desc The reading progress text
     */
    void setReadingProgress(CharSequence desc);

    /**
     * Removes the download progress bar
     */
    void removeDownloadProgressBar();

    /**
     * Shows or hides the item's badge
     * @param badge The badge to be shown, or absent if it should be removed
     * @param clickListener Sets the click handler of the badge if present
     */
    void setBadge(final Optional<DocumentBadge> badge, final View.OnClickListener clickListener);

    /**
     * Shows or hides the "New" badge.
     * @param visible Whether the badge is shown
     */
    void setNewVisibility(boolean visible);
}
