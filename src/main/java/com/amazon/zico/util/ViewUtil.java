/*
 * Enlarges a view's touch area. It installs a TouchDelegate on the view's parent, whose rectangle
 * is the view's hit rectangle grown on all four sides by the touch_border dimension.
 */
package com.amazon.zico.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.amazon.zico.lib.R;

import org.slf4j.Logger;

public final class ViewUtil
{

    /*
     * Static Logger instance
     */
    private static final Logger LOG = LogUtil.getLogger(ViewUtil.class);

    /*
     * Constructor needs to be private to prevent instantiation
     */
    private ViewUtil()
    {
        // Throwing here makes even reflective instantiation fail.
        throw new UnsupportedOperationException();
    }

    /*
     * Public static methods
     */

    public static void expandTouchRect(final View view)
    {
        LOG.trace("expandTouchRect: view={}", view);

        final Resources res = view.getResources();
        // Worked example: with a 12 px border and a hit rectangle of (10, 10, 110, 50), the touch
        // rectangle becomes (-2, -2, 122, 62).
        final int extraBorder = res.getDimensionPixelSize(R.dimen.touch_border);

        final ViewParent parent = view.getParent();
        // Only a ViewGroup can hold a TouchDelegate; any other parent gets a warning and no
        // change.
        if (parent instanceof ViewGroup)
        {
            final ViewGroup viewGroup = (ViewGroup) parent;

            // Posting runs the measurement on a later pass of the UI thread's message loop rather
            // than at once, when the view may not have its bounds yet.
            viewGroup.post(new Runnable()
            {
                @Override
                public void run()
                {
                    final Rect rect = new Rect();
                    view.getHitRect(rect);

                    final Rect touchRect = new Rect(
                            (rect.left - extraBorder),
                            (rect.top - extraBorder),
                            (rect.right + extraBorder),
                            (rect.bottom + extraBorder));

                    // A ViewGroup holds a single TouchDelegate, so expanding a second child of the
                    // same parent replaces this one.
                    viewGroup.setTouchDelegate(new TouchDelegate(touchRect, view));
                }
            });
        }
        else
        {
            LOG.warn("expandTouchRect: View {} parent is not a ViewGroup, skipping", view);
        }
    }

}
