package com.amazon.zico.ftue;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.android.widget.AmazonTextView;
import com.amazon.zico.R;
import com.amazon.zico.activity.DocumentsActivity;

/**
 * An FTUE which is used to guide the user in registering the Docs app. Much simpler format than the
 * regular FtueView (which provides support for several different screens with more complex configuration)
 */
public class UnregisteredFtueView extends RelativeLayout {
    private LayoutInflater mInflater;

    /**
     * Creates an unregistered state FTUE, which contains a simple Signup button defaulted
     * to the full FTUE style. If the device is known not to be empty, the sideload item is
     * replaced with a Browse item.
     *
     * @param context the calling context
     */
    public UnregisteredFtueView(final Context context, AttributeSet attrs, Boolean deviceEmpty) {
        // deviceEmpty has three states. Only false switches to Browse; null or true keep the
        // sideload item.
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.ftue_unregistered, this);

        FtueViewHolder.FtueViewTag tag = new FtueViewHolder.FtueViewTag();
        // This tag never gets toUpdateWithEmail, so updateWithEmail only stores the email here.
        this.setTag(tag);

        Button registerButton = (Button) this.findViewById(R.id.ftue_register_button);
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the add-account action, then finishes a DocumentsActivity caller.
                Intent intent = new Intent("com.amazon.dcp.sso.AddAccount");
                context.startActivity(intent);
                if (context instanceof DocumentsActivity) {
                    ((DocumentsActivity) context).finish();
                }
            }
        });

        // Get references to various Views
        View item = findViewById(R.id.ftue_unregistered_item);
        AmazonTextView itemText = (AmazonTextView) item.findViewById(R.id.ftue_icon_title);
        ImageView itemIcon = (ImageView) item.findViewById(R.id.ftue_icon_image);

        // If the device has documents, switch to Browse, otherwise set up a normal sideload.
        if (deviceEmpty != null && deviceEmpty == false) {
            FtueViewHolder.convertSideloadToBrowse(context, item);
        } else {
            itemText.setText(FtueScreen.SIDELOAD.longTitle);
            itemIcon.setImageResource(FtueScreen.SIDELOAD.smallIcon);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Intent intent = new Intent(context, FtueActivity.class);
                    // Unlike FtueClickHandlerFactory.DEFAULT, this sends no device email extra.
                    intent.putExtra("ftue_screen", FtueScreen.SIDELOAD.key());
                    context.startActivity(intent);
                }
            });
        }
    }
}
