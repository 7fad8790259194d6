/*
 * Plain holder for one Cloud Drive object's metadata: every field is set through its setter and
 * read back unchanged, with no checks, conversions or links between fields. Whoever parses the
 * service's answer sets the fields one by one, and a field never set keeps Java's default.
 */
package com.amazon.zico.model.clouddrive;

import com.amazon.zico.model.Source;

import java.util.Date;

/**
 * Metadata of one Cloud Drive object (file or folder) as the service reports it.
 */
public class CloudDriveObjectInfo {

    /**
     * The ids of the object and its parent are kept as given; nothing here checks that the parent
     * id names a folder or that either id is non-null.
     */
    private String objectId;
    private String parentObjectId;
    private String name;
    /**
     * Kept apart from name, so a list can sort on it without changing the shown name; it is null
     * until set.
     */
    private String sortName;
    private CloudDriveObjectType type;
    private CloudDriveObjectStatus status;
    private Source originalSource;
    private String originalDeviceId;
    private String originalFileName;
    private String syncId;
    /**
     * A primitive, so an unset size reads as 0, while version below is a Long and reads as null
     * until set; a caller can't tell an unset size from an empty file.
     */
    private long size;
    private Long version;
    /**
     * Both dates are stored as given, and their getters return the same Date instances, so
     * changing a returned Date changes this object too.
     */
    private Date creationDate;
    private Date lastUpdatedDate;
    /**
     * A string held beside the Date fields, with no parsing or syncing between it and
     * lastUpdatedDate.
     */
    private String modifiedDateString;
    private String extension;
    private String mimeType;
    private String asin;
    private String payerId;
    /**
     * False until setS2kDocument is called.
     */
    private boolean s2kDocument;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getParentObjectId() {
        return parentObjectId;
    }

    public void setParentObjectId(String parentObjectId) {
        this.parentObjectId = parentObjectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public CloudDriveObjectType getType() {
        return type;
    }

    public void setType(CloudDriveObjectType type) {
        this.type = type;
    }

    public CloudDriveObjectStatus getStatus() {
        return status;
    }

    public void setStatus(CloudDriveObjectStatus status) {
        this.status = status;
    }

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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getModifiedDateString() {
        return modifiedDateString;
    }

    public void setModifiedDateString(String modifiedDateString) {
        this.modifiedDateString = modifiedDateString;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getAsin() {
        return asin;
    }

    public void setAsin(String asin) {
        this.asin = asin;
    }

    public String getPayerId() {
        return payerId;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public boolean isS2kDocument() {
        return s2kDocument;
    }

    public void setS2kDocument(boolean s2kDocument) {
        this.s2kDocument = s2kDocument;
    }
}
