package com.amazon.zico.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.util.LogUtil;

import org.slf4j.Logger;

/**
 * Translucent activity that shows the error of one document in a dialog, with the buttons that
 * error allows. Any dismissal of the dialog finishes the activity ({@link ErrorDialogActivity$11}).
 * The branch on the error uses the switch map in {@link ErrorDialogActivity$12}.
 */
public class ErrorDialogActivity extends Activity {

    private static final Logger LOG = LogUtil.getLogger(ErrorDialogActivity.class);

    private static final String EXTRA_OBJECT_ID = "objectId";
    private static final String EXTRA_ERROR = "documentsError";

    private String objectId;

    public static Intent newIntent(Context context, String objectId, DocumentsError error) {
        final Intent intent = new Intent(context, ErrorDialogActivity.class);
        intent.putExtra(EXTRA_OBJECT_ID, objectId);
        intent.putExtra(EXTRA_ERROR, error);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        objectId = getIntent().getStringExtra(EXTRA_OBJECT_ID);
        final DocumentsError error = (DocumentsError) getIntent().getSerializableExtra(EXTRA_ERROR);
        LOG.info("onCreate: objectId={}, error={}", objectId, error);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Dialog_Alert);
        switch (ErrorDialogActivity$12.$SwitchMap$com$amazon$zico$model$DocumentsError[error.ordinal()]) {
            case 1: // AccountError
                builder.setTitle(R.string.activity_label_error);
                builder.setPositiveButton(R.string.error_dialog_button_ok, null);
                break;
            case 2: // CloudDriveUnavailable
                builder.setTitle(R.string.error_dialog_cloud_drive_unavailable_title);
                builder.setMessage(R.string.error_dialog_cloud_drive_unavailable_message);
                builder.setPositiveButton(R.string.error_dialog_button_retry, this::onRetry);
                builder.setNegativeButton(R.string.error_dialog_button_ok, null);
                break;
            case 3: // ObjectDownloadLimitReached
                builder.setTitle(R.string.error_dialog_cloud_drive_download_limit_reached_title);
                builder.setMessage(R.string.error_dialog_cloud_drive_download_limit_reached_message);
                builder.setPositiveButton(R.string.error_dialog_button_clear, this::onClear);
                builder.setNegativeButton(R.string.error_dialog_button_ok, null);
                break;
            case 4: // ObjectDownloadRecycled
                builder.setTitle(R.string.error_dialog_cloud_drive_object_recycled_title);
                builder.setMessage(R.string.error_dialog_cloud_drive_object_recycled_message);
                builder.setPositiveButton(R.string.error_dialog_button_clear, this::onClear);
                builder.setNegativeButton(R.string.error_dialog_button_ok, null);
                break;
            case 5: // StorageError
            case 6: // Unknown
            case 7: // StorageFull
                builder.setTitle(R.string.activity_label_error);
                builder.setPositiveButton(R.string.error_dialog_button_retry, this::onRetry);
                builder.setNeutralButton(R.string.error_dialog_button_clear, this::onClear);
                builder.setNegativeButton(R.string.error_dialog_button_ok, null);
                break;
            case 8: // NetworkUnavailable
            case 9: // ObjectDownloadOverWanLimit
                builder.setTitle(R.string.activity_label_error);
                builder.setMessage(R.string.error_dialog_network_unavailable);
                builder.setPositiveButton(R.string.error_dialog_button_turn_wireless_on, this::onTurnWirelessOn);
                builder.setNegativeButton(R.string.error_dialog_button_ok, null);
                break;
            default:
                builder.setTitle(R.string.activity_label_error);
                builder.setPositiveButton(R.string.error_dialog_button_ok, null);
                break;
        }

        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new ErrorDialogActivity$11(this));
        dialog.show();
    }

    private void onRetry(DialogInterface dialog, int which) {
        LOG.info("Retrying download of {}", objectId);
        LegacyZicoApplication.getDownloadManager().startDownload(objectId, true);
    }

    private void onClear(DialogInterface dialog, int which) {
        LOG.info("Clearing error of {}", objectId);
        DatabaseImpl.getInstance().clearDocumentsError(objectId);
    }

    private void onTurnWirelessOn(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
