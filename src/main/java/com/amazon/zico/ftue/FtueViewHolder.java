package com.amazon.zico.ftue;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.android.widget.AmazonTextView;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.zico.Location;
import com.amazon.zico.R;
import com.amazon.zico.activity.DocumentsActivity;

/**
 * Primary interface for presenting FTUEs for different scenarios:
 * <ul>
 * <li>Full FTUE</li>
 * <ul>
 * <li>User has no docs locally or in the cloud</li>
 * <li>User has no docs locally</li>
 * </ul>
 * <li>Inline FTUE</li>
 * <li>Unregistered FTUE</li>
 * </ul>
 */
public class FtueViewHolder {
    /**
     * At most one FTUE view is held. Every create method removes the previous one first.
     */
    private View ftueView = null;
    /**
     * Only createInlineFtueView sets this true, and removeFtueView leaves it unchanged.
     */
    private boolean usingInlineFtue = false;

    /**
     * Creates and adds an inline FTUE view to the specified docsView which provides links to
     * different ways to load documents. When the close X is clicked, the FTUE is removed from
     * the view.
     *
     * @param context the calling context
     * @param docsView the view that this FTUE is being injected into
     *
     */
    public synchronized void createInlineFtueView(final Context context, final View docsView) {
        // Repeated calls replace the FTUE rather than stacking another view before docsView.
        removeFtueView(docsView);
        ftueView = new FtueView(context, true);
        // false keeps the docs view visible next to the inline FTUE.
        injectFtueView(docsView, false);
        usingInlineFtue = true;

        ftueView.findViewById(R.id.ftue_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is removed right away on the click; only the database write is
                // deferred.
                removeFtueView(docsView);
                // store it out so we don't display again
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The database write runs in doInBackground, off the UI thread.
                        Database.getInstance().putValue("ftue_dismissed", true);
                        return null;
                    }
                }.execute();
            }
        });
    }

    /**
     * Creates and adds a full FTUE view with the provided mode to the specified docsView, which is
     * provided so that this method can hide it. The FTUE cannot be removed with this method, and
     * the FTUE does not provide a close button or any other means by which to dismiss it.
     * removeFtueView should be used to remove it.
     *
     * @param context the calling context
     * @param docsView the view that this FTUE is being injected into
     * @param mode controls screen order, visibility, and instruction text
     */
    public synchronized void createFullFtueView(final Context context,
                                                final View docsView,
                                                final FtueMode mode) {
        removeFtueView(docsView);
        usingInlineFtue = false;

        ftueView = new FtueView(context, false, mode);
        TextView instructionTextView = (TextView) ftueView.findViewById(R.id.ftue_instruction);
        // Only the full FTUE gets mode-specific instruction text.
        instructionTextView.setText(mode.instructionResId);

        // 0xff000000 is ARGB with alpha ff, giving opaque black over the hidden docs view.
        ftueView.setBackgroundColor(0xff000000);
        injectFtueView(docsView, true);
    }

    /**
     * Creates and adds unregistered FTUE view, which lets the user know that they must log in in order
     * to use the app.
     *
     * @param context the calling context
     * @param docsView the view that this FTUE is being injected into
     */
    public synchronized void createUnregisteredFtueView(final Context context, final View docsView) {
        // If an unregistered FTUE is already shown, it is kept as is, along with its listeners and
        // tag.
        if (!(ftueView instanceof UnregisteredFtueView)) {
            removeFtueView(docsView);
            usingInlineFtue = false;

            // A null deviceEmpty gives the standard sideload item rather than Browse.
            ftueView = new UnregisteredFtueView(context, null, null);
            ftueView.setBackgroundColor(0xff000000);
            injectFtueView(docsView, true);
        }
    }

    /**
     * docsView must already have a ViewGroup parent. The FTUE takes docsView's index, pushing
     * docsView one slot later.
     */
    private void injectFtueView(View docsView, boolean hideDocsView) {
        ViewGroup contentView = (ViewGroup) docsView.getParent();
        // place the FTUE just before the docs view
        int docsViewIndex = contentView.indexOfChild(docsView);
        contentView.addView(ftueView, docsViewIndex);
        if (hideDocsView) {
            // GONE also gives up the docs view's layout space to the FTUE.
            docsView.setVisibility(View.GONE);
        }
    }

    /**
     * Attempts to update the FTUE view with an updated device email address.
     *
     * @param context the calling context
     * @param deviceEmail the email address to inject
     */
    public void updateWithEmail(final Context context, String deviceEmail) {
        // When no FTUE is shown, the email is not stored anywhere.
        if (ftueView != null) {
            FtueViewTag tag = (FtueViewTag) ftueView.getTag();
            updateWithEmail(context, tag, deviceEmail);
        }
    }

    /**
     * The email is always stored on the tag for click handlers, even when the visible text stays
     * unchanged.
     */
    public static void updateWithEmail(final Context context, FtueViewTag tag, String deviceEmail) {
        if (tag != null) {
            if (tag.toUpdateWithEmail != null) {
                // stringWithEmail must be a format string that takes the email as its one
                // argument.
                String newText = String.format(context.getString(tag.stringWithEmail), deviceEmail);
                // The text is replaced only if it fits the current width. A view not yet laid out
                // has width 0, so it keeps its text.
                if (tag.toUpdateWithEmail.getPaint().measureText(newText) < tag.toUpdateWithEmail.getWidth()) {
                    tag.toUpdateWithEmail.setText(newText);
                }
            }
            tag.deviceEmail = deviceEmail;
        }
    }

    /**
     * Converts the sideload box into a Browse box.
     *
     * @param context The calling activity
     * @param view A reference to the ViewGroup containing the sideload box
     */
    public static void convertSideloadToBrowse(final Context context, View view) {
        // view must contain both ftue_icon_title and ftue_icon_image.
        AmazonTextView itemText = (AmazonTextView) view.findViewById(R.id.ftue_icon_title);
        ImageView itemIcon = (ImageView) view.findViewById(R.id.ftue_icon_image);

        // Change values to point to the device tab
        itemText.setText(R.string.ftue_browse_device);
        itemIcon.setImageResource(R.drawable.ic_empty_libraries_saved_medium_amazon_dark);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device location in a new activity, then finishes a DocumentsActivity
                // caller so that it leaves the back stack.
                context.startActivity(DocumentsActivity.newIntent(Location.DEVICE,
                                                                  null,
                                                                  true,
                                                                  DocumentsActivity.ActivityReuseMode.StartNew));
                if (context instanceof DocumentsActivity ) {
                    ((DocumentsActivity) context).finish();
                }
            }
        });
    }

    /**
     * Removes a previously added FTUE view (or no-op if one isn't currently set)
     *
     * @param docsView the view that this FTUE is being injected into, passed here to allow it
     *                 to be shown
     */
    public synchronized void removeFtueView(View docsView) {
        // docsView must be the view given at injection, because its parent is where the FTUE was
        // added.
        if (ftueView != null) {
            ViewGroup contentView = (ViewGroup) docsView.getParent();
            contentView.removeView(ftueView);
            // Undoes the GONE set by the full and unregistered FTUEs.
            docsView.setVisibility(View.VISIBLE);
            ftueView = null;
        }
    }

    /**
     * Indicates whether or not the FTUE is currently active.
     */
    public boolean ftueActive() {
        return ftueView != null;
    }

    /**
     * Indicates whether or not the inline FTUE is currently active.
     */
    public boolean inlineFtueActive() {
        return usingInlineFtue;
    }

    /**
     * Provides a place to keep a reference to the text view that is updated with the device email
     * so we don't have to continually re-lookup this element.
     */
    public static class FtueViewTag {
        public String deviceEmail;
        public int stringWithEmail;
        public TextView toUpdateWithEmail;
    }
}
