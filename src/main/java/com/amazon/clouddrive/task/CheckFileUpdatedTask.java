/*
 * Decides whether a pinned file should open from the service or from its local pinned copy, then
 * reports the choice to a Listener. doOrDoNot makes the decision and stores it in mIsUpdated.
 * onSuccess reads that flag to pick the listener callback. onFail picks the pinned copy regardless
 * of the flag.
 */
package com.amazon.clouddrive.task;

import com.amazon.clouddrive.client.CloudDriveClientFactory;
import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.device.client.CloudDriveClient;
import com.amazon.clouddrive.device.client.ObjectInfo;
import com.amazon.clouddrive.device.config.Configuration;
import com.amazon.clouddrive.device.exception.CloudDriveException;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.network.NetworkConnectivity;
import com.amazon.zico.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;

/**
 * Checks whether a pinned file has a newer version on the service and tells the listener to open either the
 * remote or the pinned copy.
 */
public class CheckFileUpdatedTask extends ExceptionTask<Void, Void> {
    private static final Logger LOG = Utils.getLogger(CheckFileUpdatedTask.class);

    private final CloudDriveFile mCloudDriveFile;
    /**
     * Defaults to false, so any path in doOrDoNot that does not set it leads to the pinned copy;
     * for example, a service version equal to or older than the stored one leaves it false.
     */
    private boolean mIsUpdated = false;
    private final Listener mListener;

    public interface Listener {
        void openRemote(CloudDriveFile cloudDriveFile);
        void openPinnedFile(CloudDriveFile cloudDriveFile);
    }

    public CheckFileUpdatedTask(CloudDriveFile cloudDriveFile, Listener listener) {
        mCloudDriveFile = cloudDriveFile;
        mListener = listener;
    }

    @Override
    protected void doOrDoNot(Void... params) throws CloudDriveException, InterruptedException,
            FileNotFoundException, IOException {
        // Offline, the remote copy cannot be fetched, so the version check is skipped and the
        // pinned copy is chosen.
        if (!NetworkConnectivity.getInstance().deviceHasNetworkConnection()) {
            // No network; assume offline reading
            LOG.debug("No network; opening pinned file locally.");
            mIsUpdated = false;

        } else {
            // Version recorded for the pinned copy; null means none was recorded, which is treated
            // the same as an out-of-date copy.
            Long pinnedVersion = Database.getInstance().getOpenedFileServiceVersion(mCloudDriveFile.getObjectId());
            if (pinnedVersion == null) {
                // No version stored for pinned object
                LOG.warn("No version stored for pinned object; opening remote.");
                mIsUpdated = true;
            } else {
                CloudDriveClient rawClient = CloudDriveClientFactory.getInstance();
                String customerId = Configuration.getInstance().getCustomerId();
                // Fetches the object's current metadata from the service; any CloudDriveException
                // or IOException thrown here propagates out of doOrDoNot.
                ObjectInfo objectInfo = rawClient.getInfoById(customerId, mCloudDriveFile.getObjectId(),
                        Collections.<String>emptySet(), null);
                Long serviceVersion = objectInfo.getVersion();
                // Strictly greater: with a pinned version of 5, a service version of 6 opens the
                // remote copy, while 5 keeps the pinned copy.
                if (serviceVersion == null || serviceVersion > pinnedVersion) {
                    // Service version is updated, or is null which we treat as updated
                    LOG.info("Object has been updated on service. Downloading new version.");
                    mIsUpdated = true;
                }
            }
        }
    }

    @Override
    protected void onSuccess() {
        if (mIsUpdated) {
            mListener.openRemote(mCloudDriveFile);
        } else {
            mListener.openPinnedFile(mCloudDriveFile);
        }
    }

    @Override
    protected void onFail(Exception exception) {
        // A failed check falls back to the pinned copy instead of passing an error to the
        // listener.
        LOG.warn("Pinned file version check failed; opening local file.");
        mListener.openPinnedFile(mCloudDriveFile);
    }
}
