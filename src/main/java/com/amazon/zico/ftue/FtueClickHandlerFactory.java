/*
 * Supplies shared strategies that turn a tapped FTUE screen into a click listener; each FtueScreen
 * holds one of these constants. Each constant's createHandler returns a new listener that captures
 * the context, screen and tag, and starts an activity only when the view is clicked. DEFAULT opens
 * FtueActivity for the tapped screen. GOTO_CLOUD_TAB and GOTO_DEVICE_TAB ignore the screen and tag
 * and open DocumentsActivity on a fixed location. Because the constants hold no state, one
 * instance can serve every screen and view.
 */
package com.amazon.zico.ftue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.amazon.zico.Location;
import com.amazon.zico.Sort;
import com.amazon.zico.activity.DocumentsActivity;

public abstract class FtueClickHandlerFactory {
    /**
     * The tag's device email is read inside onClick, not when the listener is built, so an email
     * that updateWithEmail stores on the tag later still reaches FtueActivity.
     */
    public static final FtueClickHandlerFactory DEFAULT = new FtueClickHandlerFactory() {
        @Override
        public View.OnClickListener createHandler(final Context context, final FtueScreen screen, final FtueViewHolder.FtueViewTag tag) {
            return new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Intent intent = new Intent(context, FtueActivity.class);
                    // Stored as the enum name through key(), so FtueScreen.fromKey can map it back
                    // to the same screen.
                    intent.putExtra("ftue_screen", screen.key());
                    intent.putExtra("device_email", tag.deviceEmail);
                    context.startActivity(intent);
                }
            };
        }
    };
    public static final FtueClickHandlerFactory GOTO_CLOUD_TAB = new FtueClickHandlerFactory() {
        @Override
        public View.OnClickListener createHandler(final Context context, final FtueScreen screen, final FtueViewHolder.FtueViewTag tag) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Screen and tag are unused here; every click starts a new DocumentsActivity
                    // on the cloud location with the default sort.
                    Intent intent = DocumentsActivity.newIntent(Location.CLOUD,
                                                                Sort.DEFAULT,
                                                                true,
                                                                DocumentsActivity.ActivityReuseMode.StartNew);
                    context.startActivity(intent);
                }
            };
        }
    };
    /**
     * Same as GOTO_CLOUD_TAB except that it targets the device location.
     */
    public static final FtueClickHandlerFactory GOTO_DEVICE_TAB = new FtueClickHandlerFactory() {
        @Override
        public View.OnClickListener createHandler(final Context context, final FtueScreen screen, final FtueViewHolder.FtueViewTag tag) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = DocumentsActivity.newIntent(Location.DEVICE,
                                                                Sort.DEFAULT,
                                                                true,
                                                                DocumentsActivity.ActivityReuseMode.StartNew);
                    context.startActivity(intent);
                }
            };
        }
    };
    /**
     * Return an OnClickListener to handle a click in the provided context to display the
     * specified screen (or to perform another action), using values from the provided
     * tag.
     *
     * @param context the calling context
     * @param screen the clicked screen
     * @param tag the view tag
     * @return a new OnClickListener as described
     */
    public abstract View.OnClickListener createHandler(final Context context,
                                                       final FtueScreen screen,
                                                       final FtueViewHolder.FtueViewTag tag);
}
