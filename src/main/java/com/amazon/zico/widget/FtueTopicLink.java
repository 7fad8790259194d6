/*
 * Shows a tappable link to an FTUE topic whose settings are read once, in the constructor, from
 * styled attributes into final fields. The constructor formats the text, places the icon and arrow
 * drawables according to the inline flag, and attaches a click listener. The listener maps the
 * topic to an intent and starts an activity. Callers may later call setDeviceEmail, which replaces
 * the text with a device-specific email line only for the EMAIL topic.
 */
package com.amazon.zico.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.FtueTopic;
import com.amazon.zico.model.Location;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.TextFormatter;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;

/**
 * Text view that links to an FTUE topic, drawn with an icon and, unless inline, a navigation arrow.
 */
public class FtueTopicLink extends TextView implements FtueTopicWidget {
    private static final Logger LOG = LogUtil.getLogger(FtueTopicLink.class);

    private final boolean inline;
    private final int iconId;
    private final int arrowId;
    private final FtueTopic topic;

    public FtueTopicLink(Context context) {
        this(context, null);
    }

    public FtueTopicLink(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ftueTopicLinkStyle);
    }

    public FtueTopicLink(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values come from the XML attributes first, then the theme style named by defStyleAttr,
        // then the R.style.FtueTopicLink fallback.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FtueTopicLink,
                defStyleAttr, R.style.FtueTopicLink);
        try {
            inline = a.getBoolean(
                    R.styleable.FtueTopicLink_inline,
                    false);

            iconId = a.getResourceId(
                    R.styleable.FtueTopicLink_icon,
                    0);
            arrowId = a.getResourceId(
                    R.styleable.FtueTopicLink_arrow,
                    R.drawable.ic_navigation_arrow_amazon_dark);

            // A missing topic attribute reaches FtueTopic.fromAttrValue as -1.
            topic = FtueTopic.fromAttrValue(a.getInteger(
                    R.styleable.FtueTopicLink_topic,
                    -1)
            );
        } finally {
            // Recycling in finally returns the TypedArray even when reading an attribute throws.
            a.recycle();
        }

        // The XML text is run through pnFormat before any drawables or listener are set.
        String pnText = TextFormatter.pnFormat(context, getText().toString());
        setText(pnText);

        // Inline links put the icon above the text and drop the arrow
        int left = inline ? 0 : iconId;
        int top = inline ? iconId : 0;
        // For a non-inline link with icon X the call becomes (X, 0, arrowId, 0); an id of 0 leaves
        // that side without a drawable.
        int right = inline ? 0 : arrowId;
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, 0);

        // The listener keeps the constructor's context and topic and uses them on every click.
        OnClickListener onClickListener = new OnClickListener(context, topic);
        setOnClickListener(onClickListener);
    }

    @Override public FtueTopic getTopic() {
        return topic;
    }

    @Override public void setDeviceEmail(String deviceEmail) {
        Preconditions.checkNotNull(deviceEmail);

        // Other topics ignore the call, but a null email still fails the check above.
        if (topic == FtueTopic.EMAIL) {
            String template = getContext().getString(R.string.ftue_email_long_with_device_email);
            String displayValue = String.format(template, deviceEmail);
            float width = getPaint().measureText(displayValue);
            // The text changes only when the measured line fits under the max width; otherwise the
            // previous text stays.
            if (width < getMaxWidth()) {
                setText(displayValue);
                // Adds 10% slack, capped at the max width: a width of 200 with max 300 gives 220,
                // and 290 gives 300.
                setWidth(Math.min((int) (1.1 * width), getMaxWidth()));
            }
        }
    }

    @Override public void setFullMode(boolean fullMode) {
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    public static class OnClickListener implements View.OnClickListener {
        private final Context context;
        private final FtueTopic topic;

        public OnClickListener(Context context, FtueTopic topic) {
            this.context = context;
            this.topic = topic;
        }

        @Override public void onClick(View v) {
            LOG.info("onClick: topic={}", topic);

            Intent intent = null;
            // Registration and the two library locations get dedicated intents, and every other
            // topic opens the generic topic screen.
            switch (topic) {
                case REGISTER:
                    intent = IntentFactory.newRegisterIntent();
                    break;
                case BROWSE_DEVICE:
                    intent = IntentFactory.newLibraryIntent(Location.DEVICE);
                    break;
                case BROWSE_CLOUD:
                    intent = IntentFactory.newLibraryIntent(Location.CLOUD);
                    break;
                default:
                    intent = IntentFactory.newShowFtueTopicIntent(topic);
            }

            context.startActivity(intent);
        }
    }
}
