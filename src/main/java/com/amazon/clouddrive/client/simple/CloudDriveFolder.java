/*
 * Models a cloud folder; the builder creates it for both ordinary and root folders, and it never
 * carries an ASIN.
 */
package com.amazon.clouddrive.client.simple;

import com.amazon.zico.model.Source;

public class CloudDriveFolder extends CloudDriveObject {

    public CloudDriveFolder() {
        super.setSource(Source.CLOUD_FOLDER);
        super.setOriginalSource(Source.CLOUD_FOLDER);
    }
    
    @Override
    public boolean equals(Object object) {
        if (object instanceof CloudDriveFolder) {
            CloudDriveFolder cloudDriveFolder = (CloudDriveFolder) object;
            // Equality here looks only at name and object id, and this folder's name and id must
            // both be set before comparing.
            return getName().equals(cloudDriveFolder.getName()) &&
                   getObjectId().equals(cloudDriveFolder.getObjectId());
        } else {
            return false;
        }
    }
    
    @Override
    public String getAsin() {
        return null;
    }
}
