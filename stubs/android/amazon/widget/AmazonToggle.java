// Stand-in for the device framework's android.amazon.widget.AmazonToggle.
package android.amazon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Two-way switch: a horizontal radio group with a left and a right button, labelled by the layout's
 * android:textOn (left) and android:textOff (right).
 */
public class AmazonToggle extends RadioGroup {

    private final RadioButton left;
    private final RadioButton right;

    public AmazonToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray labels = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textOn, android.R.attr.textOff});
        left = newButton(context, labels.getText(0));
        right = newButton(context, labels.getText(1));
        labels.recycle();
    }

    public int getLeftId() {
        return left.getId();
    }

    public int getRightId() {
        return right.getId();
    }

    private RadioButton newButton(Context context, CharSequence label) {
        RadioButton button = new RadioButton(context);
        button.setId(View.generateViewId());
        button.setText(label);
        addView(button);
        return button;
    }
}
