/*
 * Builds and shows a dialog asking whether automatic upload should be on, and stores the answer
 * through the given SettingsManager. The dialog is created before the click listeners are attached
 * so that both listeners can capture and dismiss it. Tapping the accept button enables auto upload
 * and tapping the decline text disables it; each then dismisses the dialog.
 */
package com.amazon.zico.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.zico.lib.R;
import com.amazon.zico.manager.SettingsManager;
import com.amazon.zico.util.LogUtil;

import org.slf4j.Logger;

public final class AutoSaveFtueDialog {
    private static final Logger LOG = LogUtil.getLogger(AutoSaveFtueDialog.class);

    // Prevents instantiation
    private AutoSaveFtueDialog() {
    }

    /**
     * Shows the dialog at once and returns it. The setting changes only inside the two click
     * handlers, so a dismissal by any other route leaves it unchanged.
     */
    public static Dialog showDialog(Context ctx, final SettingsManager settingsManager) {

        LayoutInflater factory = LayoutInflater.from(ctx);
        // Inflated with no parent because setView on the builder places the view inside the
        // dialog.
        final View view = factory.inflate(R.layout.auto_save_ftue_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);

        builder.setTitle(R.string.auto_save_ftue_title);
        final Dialog dialog = builder.create();

        TextView declineTextView = (TextView) view.findViewById(R.id.auto_save_ftue_decline_link);
        declineTextView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        // Style the decline text as a link
        SpannableString s = new SpannableString(declineTextView.getText());
        // The span covers the whole decline text so that all of it is styled as a link.
        s.setSpan(new URLSpan("#"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        declineTextView.setText(s);

        declineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LOG.trace("Auto save is Disabled");
                settingsManager.setAutoUploadEnabled(false);
                dialog.dismiss();
            }
        });
        Button acceptButton = (Button) view.findViewById(R.id.auto_save_ftue_accept_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LOG.trace("Auto save is Enabled");
                settingsManager.setAutoUploadEnabled(true);
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }


}
