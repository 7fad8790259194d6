/*
 * Moves one document into another folder on the service from a background thread, then records the
 * new parent id locally and notifies the documents content URI so observers reload. The local
 * Database is updated only after the service move returns. Failures are not rethrown: each one
 * posts an AppChangeNotifier message naming the document to the Handler created in the
 * constructor.
 */
package com.amazon.clouddrive.task;

import android.content.Context;
import android.os.Handler;

import com.amazon.clouddrive.client.CloudDriveClientFactory;
import com.amazon.clouddrive.client.simple.AppChangeNotifier;
import com.amazon.clouddrive.device.client.CloudDriveClient;
import com.amazon.clouddrive.device.client.ConflictResolution;
import com.amazon.clouddrive.device.client.monitor.SimpleMonitor;
import com.amazon.clouddrive.device.config.Configuration;
import com.amazon.clouddrive.device.exception.CloudDriveException;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.network.NetworkConnectivity;
import com.amazon.zico.Utils;
import com.amazon.zico.exception.NetworkUnavailableException;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.viewadapter.DocsListingObject;

import org.slf4j.Logger;

public class MoveToDifferentFolderThread extends Thread {
    private static final Logger LOG = Utils.getLogger(MoveToDifferentFolderThread.class);

    private final Context mContext;
    private final DocsListingObject mObject;
    private final String mParentPath;
    private String mParentObjectId;
    private final Handler mPostHandler;

    public MoveToDifferentFolderThread(Context context, DocsListingObject object, String parentPath, String parentObjectId) {
        mContext = context;
        mObject = object;
        mParentObjectId = parentObjectId;
        mParentPath = parentPath;

        // Created on the constructing thread and bound to that thread's Looper, so this object
        // must be built on a thread that has one, such as the main thread.
        mPostHandler = new Handler() {
        };
    }

    private void moveToDifferentFolder() {
        try {
            // Connectivity is checked before calling the service, so an offline move reports the
            // network message rather than the generic one.
            if (!NetworkConnectivity.getInstance().deviceHasNetworkConnection()) {
                LOG.error("Network unavailable. Unable to move file(s) to cloud.");
                throw new NetworkUnavailableException();
            }

            CloudDriveClient cloudDriveRawClient = CloudDriveClientFactory.getCloudDriveClient();
            // Moves the object by id into mParentPath under its current name, passing
            // ConflictResolution.OVERWRITE for a name clash at the destination.
            cloudDriveRawClient.moveByIdToPath(Configuration.getInstance().getCustomerId(), mObject.getObjectId(),
                    mParentPath, mObject.getName(), true, ConflictResolution.OVERWRITE, new SimpleMonitor());

            // Reached only when the service call returns without throwing, so the local parent id
            // changes only after a successful move.
            Database.getInstance().setParentIdForDocument(mObject.getObjectId(), mParentObjectId);
            // A null observer argument means every registered observer of the URI is notified.
            mContext.getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
        } catch (InterruptedException e) {
            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppChangeNotifier.getInstance().notifyUnknownExceptionForMovingToFolder(mObject.getName());
                }
            });
        } catch (NetworkUnavailableException e) {
            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppChangeNotifier.getInstance().notifyNetworkUnavailableForMovingToFolder(mObject.getName());
                }
            });
        } catch (CloudDriveException e) {
            mPostHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppChangeNotifier.getInstance().notifyUnknownExceptionForMovingToFolder(mObject.getName());
                }
            });
        }
    }

    @Override
    public void run() {
        // Runs the whole move on this thread; no result is returned to the caller except through
        // the posted notifications.
        moveToDifferentFolder();
    }
}
