/*
 * Turns flings into GestureEvent posts on the injected bus: a long, mostly horizontal, fast fling
 * becomes SWIPE_LEFT or SWIPE_RIGHT.
 */
package com.amazon.zico.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.amazon.zico.event.GestureEvent;
import com.amazon.zico.model.Gesture;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MIN_X_DISTANCE = 250;
    private static final int SWIPE_MAX_Y_DISTANCE = 75;
    private static final int SWIPE_THRESHOLD_VELOCITY = 250;

    @Inject
    Bus bus;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // All comparisons are strict. For example, moving from x=600 to x=300 (a distance of 300),
        // with a vertical change of 40 and velocityX of -800, posts SWIPE_LEFT.
        if (e1.getX() - e2.getX() > SWIPE_MIN_X_DISTANCE && Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_Y_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            postGestureEvent(Gesture.SWIPE_LEFT);
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_X_DISTANCE && Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_Y_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            postGestureEvent(Gesture.SWIPE_RIGHT);
        }
        // Returns true even when no swipe matched, so every fling counts as handled.
        return true;
    }

    private void postGestureEvent(Gesture gesture) {
        final GestureEvent gestureEvent = new GestureEvent(gesture);
        // bus must be injected before any fling, or this call throws.
        bus.post(gestureEvent);
    }
}
