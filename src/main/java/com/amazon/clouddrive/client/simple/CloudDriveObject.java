/*
 * Holds the listing fields shared by cloud files and folders: dates, names, identifiers, status,
 * size, version, and source and origin details. CloudDriveObjectBuilder creates a concrete
 * subclass and then fills these fields through the setters, while subclasses pin the source in
 * their constructors through the protected setSource. Equality and hashing here use only the name,
 * object id and sort name, and objects of different runtime classes are never equal in this base
 * version, though the subclasses replace equals with their own rules.
 */
package com.amazon.clouddrive.client.simple;

import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectStatus;

import java.util.Date;

public abstract class CloudDriveObject implements DocsListingObject {

    private static final long serialVersionUID = -8323841216702614020L;

    private Date mCreationDate;
    private String mSortName;
    private Date mLastUpdatedDate;
    private String mLocalFilePath;
    private String mName;
    private String mObjectId;
    private CloudDriveObjectStatus mObjectStatus;
    private String mParentObjectId;
    private String mPayerId;
    private Date mPurchaseDate;
    private long mSize;
    private long mVersion;
    /**
     * Where the object lives now; each subclass constructor fixes it, and it can change only
     * through the protected setter.
     */
    private Source source;
    /**
     * Where the object first came from; subclasses set a default that the builder then replaces
     * with the listing's value.
     */
    private Source originalSource;
    private String originalDeviceId;
    private String originalFileName;
    /**
     * The builder sets this to the object id when the listing has no sync id, so on built objects
     * it is null only if both are.
     */
    private String syncId;
    
    public CloudDriveObject() {

    }
    
    public Date getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(Date creationDate) {
        mCreationDate = creationDate;
    }

    public String getSortName() {
        return mSortName;
    }
    
    public void setSortName(String sortName) {
        mSortName = sortName;
    }
    
    public Date getLastUpdatedDate() {
        return mLastUpdatedDate;
    }

    public void setLastUpdateDate(Date lastUpdatedDate) {
        mLastUpdatedDate = lastUpdatedDate;
    }
    
    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        mLocalFilePath = localFilePath;
    }
    
    @Override
    public String getName() {
        return mName;
    }

    /**
     * Returns the stored name unchanged; CloudDriveFile overrides this to strip the path and
     * extension.
     */
    @Override
    public String getDisplayName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public CloudDriveObjectStatus getObjectStatus() {
        return mObjectStatus;
    }

    public void setObjectStatus(CloudDriveObjectStatus objectStatus) {
        mObjectStatus = objectStatus;
    }

    public String getParentObjectId() {
        return mParentObjectId;
    }
    
    public void setParentObjectId(String parentObjectId) {
        mParentObjectId = parentObjectId;
    }

    public String getPayerId() {
        return mPayerId;
    }

    public void setPayerId(String payerId) {
        mPayerId = payerId;
    }

    public Date getPurchaseDate() {
        return mPurchaseDate;
    }

    public void setPurchaseDate(Date purchaseDate) {
        mPurchaseDate = purchaseDate;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getVersion() {
        return mVersion;
    }

    public void setVersion(long version) {
        mVersion = version;
    }
    
    /**
     * CloudDriveFile overrides this to check its MIME type; folders keep false.
     */
    public boolean isImageType() {
        return false;
    }

    @Override
    public String toString() {
        // Meant for logging; only the name, object id and last update date appear.
        return "name: " + getName() + " objectId: " + getObjectId() + " lastUpdatedDate " + getLastUpdatedDate();
    }

    /**
     * Folds one field into the running hash, with a null field adding 0; with all three fields
     * null the result is 1*31*31*31 = 29791.
     */
    private static <T> int codeForObject(int result, T object) {
        return result * 31 + (object == null ? 0 : object.hashCode());
    }
    
    /**
     * The order of these steps changes the value, since each one multiplies by 31. Only the fields
     * that equals compares take part, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = codeForObject(result, mSortName);
        result = codeForObject(result, mName);
        result = codeForObject(result, mObjectId);
        
    	return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false; 
        } else if (getClass() != obj.getClass()) { 
            return false;
        } else {
            CloudDriveObject other = (CloudDriveObject) obj;
            // Each field is compared null-safely: two nulls match, while a null and a value do
            // not.
            if (mName == null) {
                if (other.mName != null) {
                    return false;
                }
            } else if (!mName.equals(other.mName)) {
                return false;
            }
            
            if (mObjectId == null) {
                if (other.mObjectId != null) {
                    return false;
                }
            } else if(!mObjectId.equals(other.mObjectId)) {
                return false;
            }
            
            if (mSortName == null) {
                if (other.mSortName != null) {
                    return false;
                }
            } else if (!mSortName.equals(other.mSortName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Protected, so only subclasses and this package can change where the object lives.
     */
    protected void setSource(Source source) {
        this.source = source;
    }
    
    @Override
    public Source getSource() {
        return source;
    }

    @Override
    public Source getOriginalSource() {
        return originalSource;
    }

    public void setOriginalSource(Source originalSource) {
        this.originalSource = originalSource;
    }

    public String getOriginalDeviceId() {
        return originalDeviceId;
    }

    public void setOriginalDeviceId(String originalDeviceId) {
        this.originalDeviceId = originalDeviceId;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }
}
