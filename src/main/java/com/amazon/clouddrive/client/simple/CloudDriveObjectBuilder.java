/*
 * Turns a CloudDriveObjectInfo from the listing into a CloudDriveFolder or CloudDriveFile. The
 * type picks the class and its type-specific fields, then the shared fields are copied onto it. An
 * unknown type yields null after an error log, so callers must handle a null result.
 */
package com.amazon.clouddrive.client.simple;

import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.model.clouddrive.CloudDriveObjectType;
import com.amazon.zico.util.LogUtil;

import org.slf4j.Logger;

public class CloudDriveObjectBuilder {
    private static final Logger LOG = LogUtil.getLogger(CloudDriveObjectBuilder.class);

    public static CloudDriveObject createObject(CloudDriveObjectInfo objectInfo) {
        CloudDriveObject product = null;
        CloudDriveObjectType objectType = objectInfo.getType();
        
        switch (objectType) {
            // Ordinary and root folders map to the same class, and nothing here records which one
            // it was.
            case FOLDER:
            case ROOT_FOLDER:
                product = new CloudDriveFolder();
                break;
            case FILE:
                CloudDriveFile file = new CloudDriveFile();
                String extension = objectInfo.getExtension();
                file.setExtension(extension);
                
                String mimeType = objectInfo.getMimeType();
                
                // The generic binary type says nothing about the content, so the MIME type is
                // guessed from the extension instead, which is what isImageType later reads.
                if (mimeType != null && mimeType.equals("application/octet-stream")) {
                    mimeType = FileListingCommon.getMimeTypeFromExtension(extension);
                }
                
                file.setMimeType(mimeType);
                file.setAsin(objectInfo.getAsin());
                product = file;
                break;
            default:
                LOG.error("Unknown cloud drive object type: " + objectType);
                break;
        }
        
        if (product == null) {
            return null;
        }

        product.setCreationDate(objectInfo.getCreationDate());
        product.setSortName(objectInfo.getSortName());
        product.setLastUpdateDate(objectInfo.getLastUpdatedDate());
        product.setName(objectInfo.getName());
        product.setObjectId(objectInfo.getObjectId());
        product.setObjectStatus(objectInfo.getStatus());
        product.setParentObjectId(objectInfo.getParentObjectId());
        product.setPayerId(objectInfo.getPayerId());
        product.setSize(objectInfo.getSize());
        product.setVersion(objectInfo.getVersion());
        
        // Replaces the original-source default set in the subclass constructor, while the current
        // source stays as the constructor fixed it.
        product.setOriginalSource(objectInfo.getOriginalSource());
        product.setOriginalDeviceId(objectInfo.getOriginalDeviceId());
        product.setOriginalFileName(objectInfo.getOriginalFileName());
        // Falls back to the object id when the listing has no sync id, so a file with id "abc" and
        // no sync id gets sync id "abc".
        product.setSyncId(objectInfo.getSyncId() != null ? objectInfo.getSyncId() : objectInfo.getObjectId());
        
        return product;
    }
}
