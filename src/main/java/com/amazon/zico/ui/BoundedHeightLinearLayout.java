package com.amazon.zico.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.amazon.zico.legacy.R;

/**
 * This linear layout has an explicit maximum height that it will measure itself
 * to have.
 */
public class BoundedHeightLinearLayout extends LinearLayout {

    /**
     * Sentinel for "no limit", so a maximum of exactly -1 px cannot be expressed.
     */
    private static final int NO_HEIGHT_RESTRICTION = -1;
    private int maxHeight;

    public BoundedHeightLinearLayout(Context context) {
        super(context);
        maxHeight = NO_HEIGHT_RESTRICTION;
    }

    public BoundedHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.BoundedHeightLinearLayout);
        // If the attribute is absent, the layout stays unrestricted.
        maxHeight = attrArray.getDimensionPixelOffset(R.styleable.BoundedHeightLinearLayout_maxHeight, NO_HEIGHT_RESTRICTION);
        attrArray.recycle();
    }

    /**
     * With a limit, the parent's height spec is replaced, not combined. For example, parent
     * EXACTLY 800 with maxHeight 300 becomes AT_MOST 300, so the layout may be shorter than the
     * parent asked.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, maxHeight != NO_HEIGHT_RESTRICTION ?
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) :
            heightMeasureSpec);
    }

    /**
     * Set the max height.
     *
     * @param maxHeight the maximum height in pixels
     */
    public void setMaxHeight(int maxHeight) {
        // Takes effect on the next measure pass. Pass NO_HEIGHT_RESTRICTION (-1) to remove the
        // limit.
        this.maxHeight = maxHeight;
    }

}
