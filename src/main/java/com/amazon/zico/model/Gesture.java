package com.amazon.zico.model;

/**
 * Represents non-resource id based events recognized via {@link android.view.GestureDetector}
 */
public enum Gesture {
    /**
     * Horizontal swipes only; no other direction has a constant here.
     */
    SWIPE_LEFT,
    SWIPE_RIGHT
}
