// Stand-in for the device framework's com.amazon.android.widget.AmazonTextView.
package com.amazon.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The platform text view.
 */
public class AmazonTextView extends TextView {

    public AmazonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
