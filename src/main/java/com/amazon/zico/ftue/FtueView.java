package com.amazon.zico.ftue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazon.android.widget.AmazonTextView;
import com.amazon.zico.R;
import com.amazon.zico.Utils;
import com.amazon.zico.ZicoApplication;

import org.slf4j.Logger;

/**
 * Renders one FtueMode as a row of items whose view ids are FtueScreen.id values. It attaches a
 * FtueViewTag for later email updates.
 */
public class FtueView extends RelativeLayout {
    private static final Logger LOG = Utils.getLogger(FtueView.class);

    /**
     * Constructs an instance of FtueView, using the default mode
     * to determine which icons should be displayed and how.
     *
     * @param context the calling context
     * @param inline true for inline rendering, false for full rendering
     */
    public FtueView(Context context, boolean inline) {
        this(context, inline, FtueMode.DEFAULT);
    }

    /**
     * Constructs an instance of FtueView, using the specified mode
     * to determine which icons should be displayed and how.
     *
     * @param context the calling context
     * @param inline true for inline rendering, false for full rendering
     * @param mode controls screen order and instruction text
     */
    public FtueView(Context context, boolean inline, FtueMode mode) {
        super(context, null);
        // Inline and full rendering differ in both the container layout and the item layout.
        final int layoutResId = inline ? R.layout.ftue_inline : R.layout.ftue_full;
        final int itemLayoutResId = inline ? R.layout.ftue_inline_item : R.layout.ftue_full_item;

        LayoutInflater mInflater = LayoutInflater.from(context);
        // This view is passed as the root, so the layout's children attach to it directly.
        mInflater.inflate(layoutResId, this);

        // Every click handler built below shares this tag; filling in its email later affects all
        // of them.
        FtueViewHolder.FtueViewTag tag = new FtueViewHolder.FtueViewTag();
        this.setTag(tag);

        LinearLayout itemGroup = (LinearLayout) this.findViewById(R.id.ftue_item_group);
        // Read once here, so a later marketplace change needs a new FtueView.
        String marketplaceId = ZicoApplication.getInstance().getUserAccountMarketplaceId();
        for (FtueScreen screen : mode.screens) {
            // filter out unavailable screens
            if (screen.isVisibleToMarketplace(marketplaceId)) {
                LOG.debug("Adding item for screen {}", screen);
                // attachToRoot is false because the item is added only after it is fully set up.
                View itemView = mInflater.inflate(itemLayoutResId, itemGroup, false);
                itemView.setId(screen.id);
                // style the text view
                AmazonTextView screenText = (AmazonTextView) itemView.findViewById(R.id.ftue_icon_title);
                // A screen with a -1 short title would pass -1 here when inline.
                screenText.setText(inline ? screen.shortTitle : screen.longTitle);
                // style the icon
                ImageView screenIcon = (ImageView) itemView.findViewById(R.id.ftue_icon_image);
                screenIcon.setImageResource(screen.smallIcon);
                // setup the click handler
                OnClickListener clickHandler = screen.clickHandlerFactory.createHandler(context, screen, tag);
                itemView.setOnClickListener(clickHandler);

                // customize for email screen
                if (screen == FtueScreen.EMAIL) {
                    // Only EMAIL gets its text rewritten once the device email is known.
                    tag.toUpdateWithEmail = screenText;
                    tag.stringWithEmail = R.string.ftue_email_long_with_device_email;
                }

                itemGroup.addView(itemView);
            }
        }
    }
}
