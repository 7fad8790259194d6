/*
 * Shows one document's error as a dialog. Callers build the start intent with newIntent, which
 * carries the object id and the error. onCreate reads both, picks the title, message and buttons
 * through ERROR_CASES, and keeps the object id in a field so the button handlers know which
 * document they act on. Retry restarts the download, clear removes the stored error, and the
 * wireless button opens the system settings. Every path ends in finish() once the dialog closes.
 */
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
 * error allows. Any dismissal of the dialog finishes the activity ({@link FinishOnDismiss}).
 * The branch on the error uses the switch map {@link #ERROR_CASES}.
 */
public class ErrorDialogActivity extends Activity {

    private static final Logger LOG = LogUtil.getLogger(ErrorDialogActivity.class);

    /**
     * The extra keys are shared by newIntent and onCreate, so both sides must use the same
     * strings.
     */
    private static final String EXTRA_OBJECT_ID = "objectId";
    private static final String EXTRA_ERROR = "documentsError";

    /**
     * Switch map for DocumentsError ordinals. The array is sized by the enum when the class loads. Each listed ordinal maps to case
     * numbers 1 to 9; constants not listed keep 0, which matches no case.
     */
    private static final int[] ERROR_CASES = new int[DocumentsError.values().length];

    static {
        // Each assignment has its own catch. A constant missing from DocumentsError at run time
        // then leaves only its slot at 0 instead of failing the class load.
        try {
            // For example, if AccountError had ordinal 0, slot 0 would become 1 and onCreate would
            // take case 1.
            ERROR_CASES[DocumentsError.AccountError.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            ERROR_CASES[DocumentsError.CloudDriveUnavailable.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            ERROR_CASES[DocumentsError.ObjectDownloadLimitReached.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
        try {
            ERROR_CASES[DocumentsError.ObjectDownloadRecycled.ordinal()] = 4;
        } catch (NoSuchFieldError e) { }
        try {
            ERROR_CASES[DocumentsError.StorageError.ordinal()] = 5;
        } catch (NoSuchFieldError e) { }
        try {
            ERROR_CASES[DocumentsError.Unknown.ordinal()] = 6;
        } catch (NoSuchFieldError e) { }
        try {
            ERROR_CASES[DocumentsError.StorageFull.ordinal()] = 7;
        } catch (NoSuchFieldError e) { }
        try {
            ERROR_CASES[DocumentsError.NetworkUnavailable.ordinal()] = 8;
        } catch (NoSuchFieldError e) { }
        try {
            ERROR_CASES[DocumentsError.ObjectDownloadOverWanLimit.ordinal()] = 9;
        } catch (NoSuchFieldError e) { }
    }

    /**
     * Set in onCreate from the intent and read by onRetry and onClear. It is null if the intent
     * carried no id.
     */
    private String objectId;

    /**
     * The error enum travels as a Serializable extra, which onCreate casts back to DocumentsError.
     */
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
        // For example, StorageFull maps to 7 and shares the retry, clear and OK buttons of cases 5
        // and 6. An error whose slot stayed 0 falls to default and gets only an OK button.
        switch (ERROR_CASES[error.ordinal()]) {
            case 1: // AccountError
                builder.setTitle(R.string.activity_label_error);
                // A null listener still closes the dialog, which fires the dismiss listener and
                // finishes the activity.
                builder.setPositiveButton(R.string.error_dialog_button_ok, null);
                break;
            case 2: // CloudDriveUnavailable
                builder.setTitle(R.string.error_dialog_cloud_drive_unavailable_title);
                builder.setMessage(R.string.error_dialog_cloud_drive_unavailable_message);
                // The method reference fits DialogInterface.OnClickListener. After onRetry
                // returns, the dialog closes and the activity finishes.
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
        // The listener is set before show, so a back press, a cancel or any button ends the
        // activity rather than leaving it on screen without a dialog.
        dialog.setOnDismissListener(new FinishOnDismiss(this));
        dialog.show();
    }

    /**
     * Asks the shared download manager to start objectId again, passing true as the second
     * argument.
     */
    private void onRetry(DialogInterface dialog, int which) {
        LOG.info("Retrying download of {}", objectId);
        LegacyZicoApplication.getDownloadManager().startDownload(objectId, true);
    }

    /**
     * Removes the stored error of objectId through the database singleton, without starting a
     * download.
     */
    private void onClear(DialogInterface dialog, int which) {
        LOG.info("Clearing error of {}", objectId);
        DatabaseImpl.getInstance().clearDocumentsError(objectId);
    }

    /**
     * Started from this activity, so no FLAG_ACTIVITY_NEW_TASK is needed. The activity still
     * finishes as the dialog closes.
     */
    private void onTurnWirelessOn(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * Finishes the owning activity on any dismissal of its dialog.
     */
    private static class FinishOnDismiss implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialoginterface) {
            activity.finish();
        }

        final ErrorDialogActivity activity;

        FinishOnDismiss(ErrorDialogActivity activity) {
            this.activity = activity;
        }
    }
}
