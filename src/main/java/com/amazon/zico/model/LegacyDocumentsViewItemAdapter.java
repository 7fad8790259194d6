/*
 * Drives one legacy list row through a ViewHolder. attachToView looks up the holder for the row
 * view, and every later method finds a child view by id through it, then sets text, a drawable or
 * a content description, or adds and removes badges on the row's BadgeContainer. Because holder is
 * only assigned in attachToView, that call must come before any method that reads holder.
 */
package com.amazon.zico.model;

import amazon.util.LayoutManager;
import amazon.util.ViewHolder;
import amazon.widget.BadgeContainer;
import amazon.widget.DownloadButtonBadgeOptions;
import amazon.widget.DownloadedBadgeOptions;
import amazon.widget.ErrorBadgeOptions;
import amazon.widget.QueuedBadgeOptions;
import amazon.widget.ReadingProgressBadgeOptions;
import amazon.widget.SashBadgeOptions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.zico.adapter.DocumentsViewItemAdapter;
import com.amazon.zico.legacy.R;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.inject.Inject;

/**
 * {@link DocumentsViewItemAdapter} backed by a legacy list view row with badges.
 */
public class LegacyDocumentsViewItemAdapter implements DocumentsViewItemAdapter {
    /**
     * Package-private so the injection adapter can assign it; setIcon reads only this field, while
     * the context passed to attachToView is just null-checked.
     */
    @Inject
    Context context;
    private ViewHolder holder;

    @Inject
    public LegacyDocumentsViewItemAdapter() {

    }

    @Override
    public void attachToView(Context context, View listViewItem, Map<String, Object> itemAdapterData) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(listViewItem);

        // Replaces any holder from an earlier call, so one adapter instance serves whichever row
        // it was last attached to.
        holder = LayoutManager.getViewHolder(listViewItem);
    }

    @Override
    public boolean isPeekModeSupported() {
        // Peek mode is reported as unsupported, and setSecondaryPeekText ignores its text to
        // match.
        return false;
    }

    @Override
    public void setPrimaryText(CharSequence primaryText) {
        TextView textView = (TextView) holder.findViewById(com.amazon.zico.R.id.bcp_item_view_main_text);
        textView.setText(primaryText);
    }

    @Override
    public void setSecondaryText(CharSequence secondaryText) {
        TextView textView = (TextView) holder.findViewById(com.amazon.zico.R.id.bcp_item_view_secondary_text);
        textView.setText(secondaryText);
    }

    @Override
    public void setSecondaryPeekText(CharSequence text) {
        // do nothing, this is not supported
    }

    @Override
    public void setReadingProgress(CharSequence stringProgress) {
        // Each call builds fresh options that carry only the progress text and applies them to the
        // row's badge container.
        ReadingProgressBadgeOptions options = new ReadingProgressBadgeOptions();
        options.setReadingProgressText(stringProgress);

        BadgeContainer badgeContainer = (BadgeContainer) holder.findViewById(R.id.list_view_row_lvi);
        badgeContainer.applyBadge(options);
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        final View badgedListViewRowView = holder.findViewById(R.id.list_view_row_lvi);
        badgedListViewRowView.setContentDescription(contentDescription);
    }

    @Override
    public void setIcon(Icon icon) {
        ImageView imageView = (ImageView) holder.findViewById(com.amazon.zico.R.id.bcp_type_indicator);
        Resources res = context.getResources();
        // icon.listingResource is used as a drawable resource id and is resolved through the
        // injected context's resources.
        Drawable convertedIcon = res.getDrawable(icon.listingResource);
        imageView.setImageDrawable(convertedIcon);
    }

    @Override
    public void setNewVisibility(boolean newVisibility) {
        BadgeContainer badgeContainer = (BadgeContainer) holder.findViewById(R.id.list_view_row_lvi);
        // true applies a New sash badge; false removes any sash badge by its options class.
        if (newVisibility) {
            badgeContainer.applyBadge(new SashBadgeOptions(SashBadgeOptions.SashBadgeState.New));
        } else {
            badgeContainer.removeBadge(SashBadgeOptions.class);
        }
    }

    @Override
    public void removeDownloadProgressBar() {
        BadgeContainer badgeContainer = (BadgeContainer) holder.findViewById(R.id.list_view_row_lvi);
        badgeContainer.removeBadge(DownloadButtonBadgeOptions.class);
    }

    @Override
    public void setDownloadProgress(int progress) {
        DownloadButtonBadgeOptions options = new DownloadButtonBadgeOptions();
        options.setProgress(progress);

        BadgeContainer badgeContainer = (BadgeContainer) holder.findViewById(R.id.list_view_row_lvi);
        // Any current download badge is removed first and then replaced by one built with the new
        // progress value.
        badgeContainer.removeBadge(DownloadButtonBadgeOptions.class);
        badgeContainer.applyBadge(options);
    }

    @Override
    public void setBadge(Optional<DocumentBadge> docBadge, View.OnClickListener listener) {
        BadgeContainer badgeContainer = (BadgeContainer) holder.findViewById(R.id.list_view_row_lvi);
        // The three status badges are cleared before the switch, and at most one is applied
        // afterwards; an absent Optional leaves the row with no status badge.
        badgeContainer.removeBadge(DownloadedBadgeOptions.class);
        badgeContainer.removeBadge(QueuedBadgeOptions.class);
        badgeContainer.removeBadge(ErrorBadgeOptions.class);

        if (docBadge.isPresent()) {
            switch (docBadge.get()) {
                case OnDevice:
                    badgeContainer.applyBadge(new DownloadedBadgeOptions());
                    break;
                case Cancel:
                    badgeContainer.applyBadge(new QueuedBadgeOptions());
                    // Only the queued badge, shown for Cancel, gets the click listener; the
                    // listener is ignored in the other cases.
                    badgeContainer.setBadgeOnClickListener(QueuedBadgeOptions.class, listener);
                    break;
                case Error:
                    badgeContainer.applyBadge(new ErrorBadgeOptions());
                    break;
            }
        }
    }

    @Override
    public CheckBox getCheckbox() {
        // The checkbox and badge container ids come from the legacy R class, while the text and
        // icon ids come from com.amazon.zico.R.
        final CheckBox checkBox = (CheckBox) holder.findViewById(R.id.lvi_checkbox);
        return checkBox;
    }
}
