/*
 * Models a cloud file as a CloudDriveObject that also carries an extension, a MIME type and an
 * ASIN, all filled in by CloudDriveObjectBuilder. Its display name drops the path and extension,
 * and its image check reads the MIME type prefix.
 */
package com.amazon.clouddrive.client.simple;

import com.amazon.zico.model.Source;
import com.amazon.zico.util.LogUtil;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;

public class CloudDriveFile extends CloudDriveObject {
    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LogUtil.getLogger(CloudDriveFile.class);
    
    private String mExtension = null;
    
    private String mimeType = null;
    
    private String asin = null;
    
    public CloudDriveFile() {
        // Fixes the source as a cloud file; the original source is only a default, since the
        // builder overwrites it from the listing data.
        super.setSource(Source.CLOUD_FILE);
        super.setOriginalSource(Source.CLOUD_FILE);
    }
    
    @Override
    public String getDisplayName() {
        return getDisplayName(getName());
    }
    
    /**
     * FilenameUtils.getBaseName removes any directory part and the last extension, so
     * "photos/beach.jpg" becomes "beach" and "archive.tar.gz" becomes "archive.tar".
     */
    public static String getDisplayName(String name) {
        return FilenameUtils.getBaseName(name);
    }

    @Override
    public boolean isImageType() {
        // A missing MIME type is logged and counted as not an image rather than failing; otherwise
        // "image/png" gives true and "video/mp4" gives false.
        if (mimeType == null) {
            LOG.warn("null mimeType for file with objectId: {}", getObjectId());
            return false;
        } else {
            return mimeType.startsWith("image/");
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof CloudDriveFile) {
            CloudDriveFile cloudDriveFile = (CloudDriveFile) object;
            // Extension, name, object id and ASIN must all be non-null and match; any null field
            // makes the result false when compared with any other object.
            return getExtension() != null && getExtension().equals(cloudDriveFile.getExtension()) &&
                   getName() != null && getName().equals(cloudDriveFile.getName()) &&
                   getObjectId() != null && getObjectId().equals(cloudDriveFile.getObjectId()) &&
                   getAsin() != null && getAsin().equals(cloudDriveFile.getAsin());
        } else {
            return false;
        }
    }

    public String getExtension() {
        return mExtension;
    }
    
    public void setExtension(String extension) {
        mExtension = extension;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String getAsin() {
        return asin;
    }

    public void setAsin(String asin) {
        this.asin = asin;
    }
}
