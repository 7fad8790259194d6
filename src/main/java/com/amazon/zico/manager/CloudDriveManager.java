/*
 * Declares the Cloud Drive operations the app needs: looking up objects and their download URLs,
 * listing folders and files, managing the account, uploading, creating folders, recycling, and
 * checking for changes. Every method can fail with CloudDriveException except resetAccount,
 * supportsNewFileUpload and createCheckForUpdateState.
 */
package com.amazon.zico.manager;

import com.amazon.zico.exception.CloudDriveException;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;

import java.io.File;
import java.net.URL;
import java.util.List;

public interface CloudDriveManager {
    CloudDriveObjectInfo getInfoById(String objectId) throws CloudDriveException;

    List<CloudDriveObjectInfo> fetchRootObjects() throws CloudDriveException;
    List<CloudDriveObjectInfo> fetchAllFolders() throws CloudDriveException;
    List<CloudDriveObjectInfo> fetchAllFiles() throws CloudDriveException;
    List<CloudDriveObjectInfo> fetchAllObjects() throws CloudDriveException;

    String getObjectIdByAsin(String asin) throws CloudDriveException;

    URL getDownloadUrlById(String objectId) throws CloudDriveException;

    void createAccount() throws CloudDriveException;
    void resetAccount();

    boolean supportsNewFileUpload();

    CloudDriveObjectInfo uploadNewFile(String localUniqueId, String parentId, Source source, File localFile, boolean cleanupAfterUpload) throws CloudDriveException;
    void uploadFileByObjectId(String objectId, File file) throws CloudDriveException;

    CloudDriveObjectInfo createFolder(String parentObjectId, String newFolderName) throws CloudDriveException;

    void recycleById(String objectId) throws CloudDriveException;

    /**
     * The returned state is opaque to callers, who pass it back to checkForUpdates.
     */
    Object createCheckForUpdateState();
    /**
     * @return true if updates found, false if no updates.
     */
    boolean checkForUpdates(Object state) throws CloudDriveException;
}
