/*
 * Declares the storage operations for documents: marking upload states, recording a service
 * version per object, and reading Cloud Drive timestamps, counts, the downloaded-objects map and
 * folder checks.
 */
package com.amazon.zico.persistence;

import com.amazon.zico.model.DocsListingObject;

import java.util.Map;

public interface Database {
    int markDeviceDocsAsPendingToUpload();
    void markNewUploadsAsIdle();
    void markAsPendingToUpload(Iterable<? extends DocsListingObject> docs);
    void updateVersionInService(String objectId, long version);

    long getCloudDriveFoldersMostRecent();
    long getCloudDriveDocsMostRecent();
    int getCloudDriveDocsCount();
    Map<String, Boolean> getDownloadedObjects();
    boolean isDocFolder(String folderSyncId);
}
