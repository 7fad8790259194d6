package com.amazon.zico.activity;

import amazon.dialog.AmazonAlertDialog;
import amazon.dialog.AmazonOnDialogThreeButtonClickListener;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.amazon.zico.activity.common.DeleteFileCommon;
import com.amazon.zico.legacy.R;
import com.amazon.zico.model.Location;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;

import java.util.List;

import org.slf4j.Logger;

/**
 * Shows the delete confirmation. The listing being viewed decides which side is deleted, and the
 * optional checkbox extends the delete to the other side.
 */
public class DeleteFileDialog {

    private static final Logger LOG = LogUtil.getLogger(DeleteFileDialog.class);

    /**
     * This method handles deleting files (one or many) from the currently selected item
     * (or file from Viewer). Note that the file can exist in cloud/device/both but the
     * currently selected item will be only from one of these three.
     * <p/>
     * - Note: asynchronous.
     * - Displays a confirmation dialog & handles user input.
     * @param onAcceptCallback runs callback after clicking the delete dialog ok button. Can be
     *                         null.
     */
    public static void showDeleteDialog(Context context, List<DeleteFileCommon.DeleteObjectInfo> objects,
            Location currentLocation, boolean bulkMode, final Runnable onAcceptCallback) {
        LOG.info("showDeleteDialog: {} objects, currentLocation={}, bulkMode={}", objects.size(), currentLocation,
                bulkMode);

        // An empty selection shows no dialog, never runs onAcceptCallback and records no metric.
        if (objects.isEmpty()) {
            return;
        }

        if (objects.size() == 1) {
            DeleteFileCommon.DeleteObjectInfo deleteObjectInfo = objects.get(0);
            LOG.debug("onDeleteDocument: object={}, location={}", deleteObjectInfo.object.getObjectId(),
                    deleteObjectInfo.location.name());
        } else {
            LOG.debug("onDeleteDocument: object count={}", objects.size());
        }

        // Any location other than DEVICE is treated as the cloud listing.
        final boolean isDeviceDialog = currentLocation == Location.DEVICE;
        final boolean isCloudDialog = !isDeviceDialog;
        final boolean containsReaderDocs = containsReaderDocs(objects);
        final boolean containsCloudDeviceDocs = containsCloudDeviceDocs(objects);
        final boolean containsDeviceOnlyDocs = containsDeviceOnlyDocs(objects);

        final Context activityContext = context;
        String title;
        String message;
        final String positiveButtonText = context.getString(R.string.btn_label_delete);
        final String negativeButtonText = context.getString(R.string.cancel);
        final String checkboxText;
        // The cloud message is chosen in this order: bulk with cloud-and-device docs, then reader
        // docs with cloud-and-device docs, then plural or singular by count. In bulk mode a single
        // object still gets the singular cloud-and-device text.
        if (isCloudDialog) {
            title = activityContext.getString(R.string.delete_from_cloud_dialog_title);
            if (bulkMode && containsCloudDeviceDocs) {
                if (objects.size() == 1) {
                    message = activityContext.getString(R.string.delete_from_cloud_and_device_dialog_warning);
                } else {
                    message = activityContext.getString(R.string.delete_n_from_cloud_and_device_dialog_warning);
                }
            } else if (containsReaderDocs && containsCloudDeviceDocs) {
                message = activityContext.getString(R.string.delete_from_cloud_and_device_dialog_warning);
            } else if (objects.size() > 1) {
                message = activityContext.getString(R.string.delete_n_from_cloud_dialog_warning);
            } else {
                message = activityContext.getString(R.string.delete_from_cloud_dialog_warning);
            }
            checkboxText = activityContext.getString(R.string.also_delete_from_device_chk_text);
        } else {
            title = activityContext.getString(R.string.delete_from_device_dialog_title);
            if (objects.size() > 1) {
                message = activityContext.getString(R.string.delete_n_from_device_dialog_warning);
            } else {
                message = activityContext.getString(R.string.delete_from_device_dialog_warning);
            }
            checkboxText = activityContext.getString(R.string.also_delete_from_cloud_chk_text);
        }

        // The checkbox is created even when it is not shown. isChecked() then stays false, so it
        // cannot widen the delete.
        final CheckBox checkBox = new CheckBox(context);

        AmazonOnDialogThreeButtonClickListener listener = new AmazonOnDialogThreeButtonClickListener() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog) {
                // On the device listing, cloud deletion happens only when the box is ticked. That
                // path also passes deleteFromDevice as true.
                boolean deleteFromCloud = isCloudDialog || checkBox.isChecked();

                // Also delete from device on the device listing, when the checkbox is checked,
                // in bulk mode, or when reader documents are deleted from the cloud listing.
                boolean deleteFromDevice =
                        isDeviceDialog || checkBox.isChecked() || bulkMode || (isCloudDialog && containsReaderDocs);

                // The cloud listing always takes this branch. deleteFromDevice is reached only
                // from the device listing with the box unticked.
                if (deleteFromCloud) {
                    DeleteFileCommon.deleteFromCloud(objects, deleteFromDevice);
                } else {
                    DeleteFileCommon.deleteFromDevice(objects);
                }

                // The callback runs once the delete threads have been started, not when they
                // finish.
                if (onAcceptCallback != null) {
                    onAcceptCallback.run();
                }
            }

            // Cancel and neutral do nothing here. No delete is started and the callback does not
            // run.
            @Override
            public void onNegativeButtonClick(DialogInterface dialog) {
            }

            @Override
            public void onNeutralButtonClick(DialogInterface dialog) {
            }
        };

        AmazonAlertDialog dialog =
                new AmazonAlertDialog(context, title, message, positiveButtonText, negativeButtonText, listener);

        // Offer the "Also delete from .." checkbox only for cloud-and-device documents, and not on the
        // cloud listing in bulk mode or with reader documents, nor on the device listing with
        // device-only documents.
        if (containsCloudDeviceDocs && !(isCloudDialog && (bulkMode || containsReaderDocs)) &&
                !(isDeviceDialog && containsDeviceOnlyDocs)) {
            checkBox.setText(checkboxText);
            checkBox.setTextAppearance(context, R.style.TextAppearance_BodyText_Impl);

            // Wrap the checkbox in a relative layout so that its left margin can be set.
            RelativeLayout checkBoxView = new RelativeLayout(context);
            checkBoxView.addView(checkBox);
            // addView gives the checkbox default RelativeLayout params, so this cast depends on
            // the addView above.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
            params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.delete_dialog_checkbox_margin_left),
                    0, 0, 0);

            dialog.addCustomView(checkBoxView);
        }
        // The metric counts every object when the dialog is shown, whether or not the user
        // confirms.
        dialog.show();
        MetricsUtil.incrementMetricCount("DeleteDocument", objects.size());
    }

    /**
     * Returns true if the selected items contains items which are cloud as well as device copies.
     *
     * @param deleteUiModels List of selected items in Docs Listing
     * @return true if any cloud-device items exists, otherwise false
     */
    private static boolean containsCloudDeviceDocs(List<DeleteFileCommon.DeleteObjectInfo> deleteUiModels) {
        for (DeleteFileCommon.DeleteObjectInfo deleteUiModel : deleteUiModels) {
            if (deleteUiModel.location.isCloudAndDevice()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the selected items contains at least one document produced by Reader
     *
     * @param deleteUiModels List of selected items in Docs Listing
     * @return true if any documents produced by reader exist, otherwise false
     */
    private static boolean containsReaderDocs(List<DeleteFileCommon.DeleteObjectInfo> deleteUiModels) {
        for (DeleteFileCommon.DeleteObjectInfo deleteUiModel : deleteUiModels) {
            if (deleteUiModel.object.getSource().isProducedByReaderApp()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the selected items contains at least one document that is on the device only.
     *
     * @param deleteUiModels List of selected items in Docs Listing
     * @return true if any device-only documents exist, otherwise false
     */
    private static boolean containsDeviceOnlyDocs(List<DeleteFileCommon.DeleteObjectInfo> deleteUiModels) {
        for (DeleteFileCommon.DeleteObjectInfo deleteUiModel : deleteUiModels) {
            if (deleteUiModel.location.isDeviceOnly()) {
                return true;
            }
        }
        return false;
    }

}
