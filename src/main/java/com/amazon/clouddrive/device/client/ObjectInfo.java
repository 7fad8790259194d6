/*
 * Carries the metadata of one stored object as plain mutable fields: identity, parent, type,
 * status, size, checksum, dates, permissions, path, local file path, purchase details and version
 * numbers. An instance is either built empty and filled through the setters, or built in one step
 * through the all-arguments constructor. isValid then reports whether the required subset of
 * fields is set. No method checks or copies values on the way in or out, so callers share the very
 * objects stored here.
 */
package com.amazon.clouddrive.device.client;

import java.util.Date;

public class ObjectInfo
{
  /*
   * Object metadata
   */
  private String mCustomerId;
  private String mName;
  private String mKeyName;
  private String mSortKeyName;
  private String mObjectId;
  private String mParentObjectId;
  private String mParentPathBeforeRecycle;
  private ObjectType mType;
  private ObjectStatus mObjectStatus;
  /**
   * Boxed so that null can stand for an unknown size, which isValid treats as invalid.
   */
  private Long mSize;
  private String mMd5;
  private Date mCreationDate;
  private Date mLastUpdatedDate;
  private String mPermissions;

  private StorageSystem mStorageSystem;
  private MetadataMap mMetadata;
  private String mPath;
  private String mExtension;
  /**
   * Like mUploaded and mPurchased, this is a primitive that reads false until it is set.
   */
  private boolean mHidden;

  /**
   * File location on the device
   */
  private String mLocalFilePath;

  private Date mPurchaseDate;
  private String mAsin;
  private String mOrderId;
  private String mPayerId;
  private boolean mUploaded;
  private boolean mPurchased;
  /**
   * Both version fields are boxed and stay null until set; isValid does not require them.
   */
  private Long mVersion;

  private Long mFileContentVersion;
  private String mAssetListKey;
  private String mMimeType;

  /**
   * Leaves every reference field null and every boolean false, so isValid returns false until at
   * least the nine required fields are set.
   */
  public ObjectInfo()
  {

  }

  /**
   * The arguments are positional and many share a type, so swapping two adjacent String or Date
   * arguments still compiles. Each argument is assigned unchecked to the field of the same name.
   */
  public ObjectInfo(String customerId, String name, String keyName, String sortKeyName, String objectId,
                    String parentObjectId, String parentPathBeforeRecycle, ObjectType type,
                    ObjectStatus status, Long size, String md5, Date creationDate, Date lastUpdatedDate,
                    String permissions, StorageSystem storageSystem, MetadataMap metadata, String path,
                    String extension, boolean hidden, String localFilePath,
                    Date purchaseDate, String asin, String orderId, String payerId,
                    boolean uploaded, boolean purchased, Long version, Long fileContentVersion,
                    String assetListKey, String mimeType)
  {
    mCustomerId = customerId;
    mName = name;
    mKeyName = keyName;
    mSortKeyName = sortKeyName;
    mObjectId = objectId;
    mParentObjectId = parentObjectId;
    mParentPathBeforeRecycle = parentPathBeforeRecycle;
    mType = type;
    mObjectStatus = status;
    mSize = size;
    mMd5 = md5;
    mCreationDate = creationDate;
    mLastUpdatedDate = lastUpdatedDate;
    mPermissions = permissions;
    mStorageSystem = storageSystem;
    mMetadata = metadata;
    mPath = path;
    mExtension = extension;
    mHidden = hidden;
    mLocalFilePath = localFilePath;
    mPurchaseDate = purchaseDate;
    mAsin = asin;
    mOrderId = orderId;
    mPayerId = payerId;
    mUploaded = uploaded;
    mPurchased = purchased;
    mVersion = version;
    mFileContentVersion = fileContentVersion;
    mAssetListKey = assetListKey;
    mMimeType = mimeType;
  }

  public String getCustomerId()
  {
    return mCustomerId;
  }

  public void setCustomerId(String customerId)
  {
    mCustomerId = customerId;
  }

  public String getName()
  {
    return mName;
  }

  public void setName(String name)
  {
    mName = name;
  }

  public String getKeyName()
  {
    return mKeyName;
  }

  public void setKeyName(String keyName)
  {
    mKeyName = keyName;
  }

  public String getSortKeyName()
  {
    return mSortKeyName;
  }

  public void setSortKeyName(String sortKeyName)
  {
    mSortKeyName = sortKeyName;
  }

  public String getObjectId()
  {
    return mObjectId;
  }

  public void setObjectId(String objectId)
  {
    mObjectId = objectId;
  }

  public String getParentObjectId()
  {
    return mParentObjectId;
  }

  public void setParentObjectId(String parentObjectId)
  {
    mParentObjectId = parentObjectId;
  }

  public String getParentPathBeforeRecycle()
  {
    return mParentPathBeforeRecycle;
  }

  public void setParentPathBeforeRecycle(String parentPathBeforeRecycle)
  {
    mParentPathBeforeRecycle = parentPathBeforeRecycle;
  }

  public ObjectType getType()
  {
    return mType;
  }

  public void setType(ObjectType type)
  {
    mType = type;
  }

  public ObjectStatus getObjectStatus()
  {
    return mObjectStatus;
  }

  public void setObjectStatus(ObjectStatus objectStatus)
  {
    mObjectStatus = objectStatus;
  }

  public Long getSize()
  {
    return mSize;
  }

  /**
   * Accepts null, which makes isValid return false.
   */
  public void setSize(Long size)
  {
    mSize = size;
  }

  public String getMd5()
  {
    return mMd5;
  }

  public void setMd5(String md5)
  {
    mMd5 = md5;
  }

  /**
   * Returns the stored Date itself, so a caller that mutates it changes this object's creation
   * date; the other Date getters behave the same way.
   */
  public Date getCreationDate()
  {
    return mCreationDate;
  }

  public void setCreationDate(Date creationDate)
  {
    mCreationDate = creationDate;
  }

  public Date getLastUpdatedDate()
  {
    return mLastUpdatedDate;
  }

  public void setLastUpdatedDate(Date lastUpdatedDate)
  {
    mLastUpdatedDate = lastUpdatedDate;
  }

  public String getPermissions()
  {
    return mPermissions;
  }

  public void setPermissions(String permissions)
  {
    mPermissions = permissions;
  }

  public StorageSystem getStorageSystem()
  {
    return mStorageSystem;
  }

  public void setStorageSystem(StorageSystem storageSystem)
  {
    mStorageSystem = storageSystem;
  }

  /**
   * Returns the stored map reference rather than a copy, so edits through it change this object's
   * metadata.
   */
  public MetadataMap getMetadata()
  {
    return mMetadata;
  }

  public void setMetadata(MetadataMap metadata)
  {
    mMetadata = metadata;
  }

  public String getPath()
  {
    return mPath;
  }

  public void setPath(String path)
  {
    mPath = path;
  }

  public String getExtension()
  {
    return mExtension;
  }

  public void setExtension(String extension)
  {
    mExtension = extension;
  }

  public boolean isHidden()
  {
    return mHidden;
  }

  public void setHidden(boolean hidden)
  {
    mHidden = hidden;
  }

  /**
   * Null unless it was set; kept apart from mPath and not checked by isValid.
   */
  public String getLocalFilePath()
  {
    return mLocalFilePath;
  }

  public void setLocalFilePath(String localFilePath)
  {
    mLocalFilePath = localFilePath;
  }

  public Date getPurchaseDate()
  {
    return mPurchaseDate;
  }

  public void setPurchaseDate(Date purchaseDate)
  {
    mPurchaseDate = purchaseDate;
  }

  public String getAsin()
  {
    return mAsin;
  }

  public void setAsin(String asin)
  {
    mAsin = asin;
  }

  public String getOrderId()
  {
    return mOrderId;
  }

  public void setOrderId(String orderId)
  {
    mOrderId = orderId;
  }

  public String getPayerId()
  {
    return mPayerId;
  }

  public void setPayerId(String payerId)
  {
    mPayerId = payerId;
  }

  public boolean isUploaded()
  {
    return mUploaded;
  }

  public void setUploaded(boolean uploaded)
  {
    mUploaded = uploaded;
  }

  public boolean isPurchased()
  {
    return mPurchased;
  }

  public void setPurchased(boolean purchased)
  {
    mPurchased = purchased;
  }

  public Long getVersion() {
    return mVersion;
  }

  public void setVersion(Long version)
  {
    mVersion = version;
  }

  public Long getFileContentVersion()
  {
    return mFileContentVersion;
  }

  public void setFileContentVersion(Long fileContentVersion)
  {
    this.mFileContentVersion = fileContentVersion;
  }

  public String getAssetListKey()
  {
    return mAssetListKey;
  }

  public void setAssetListKey(String assetListKey)
  {
    mAssetListKey = assetListKey;
  }

  public String getMimeType()
  {
    return mMimeType;
  }

  public void setMimeType(String mimeType)
  {
    mMimeType = mimeType;
  }

  /**
   * Requires nine fields: name, key name, object id, type, status, size, creation date, last
   * updated date and permissions. Any other field may be null. For example, an object with all
   * nine set but no customer id, md5 or parent id is still valid.
   */
  public boolean isValid()
  {
    if (mName == null ||
        mKeyName == null ||
        mObjectId == null ||
        mType == null ||
        mObjectStatus == null ||
        mSize == null ||
        mCreationDate == null ||
        mLastUpdatedDate == null ||
        mPermissions == null)
    {
      return false;
    }
    return true;
  }

  /**
   * Lists the fields in declaration order, labelled mostly by field name; mFileContentVersion is
   * the only field not printed.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ObjectInfo [mCustomerId=").append(mCustomerId)
        .append(", mName=").append(mName).append(", mKeyName=")
        .append(mKeyName).append(", mSortKeyName=").append(mSortKeyName)
        .append(", mObjectId=").append(mObjectId)
        .append(", mParentObjectId=").append(mParentObjectId)
        .append(", mParentPathBeforeRecycle=")
        .append(mParentPathBeforeRecycle).append(", mType=").append(mType)
        .append(", mObjectStatus=").append(mObjectStatus).append(", mSize=")
        .append(mSize).append(", mMd5=").append(mMd5)
        .append(", mCreationDate=").append(mCreationDate)
        .append(", mLastUpdatedDate=").append(mLastUpdatedDate)
        .append(", mPermissions=").append(mPermissions)
        .append(", mStorageSystem=").append(mStorageSystem)
        .append(", mMetadata=").append(mMetadata).append(", mPath=")
        .append(mPath).append(", mExtension=").append(mExtension)
        .append(", mHidden=").append(mHidden).append(", mLocalFilePath=")
        .append(mLocalFilePath).append(", mPurchaseDate=")
        .append(mPurchaseDate).append(", mAsin=").append(mAsin)
        .append(", mOrderId=").append(mOrderId).append(", mPayerId=")
        .append(mPayerId).append(", mUploaded=").append(mUploaded)
        .append(", mPurchased=").append(mPurchased)
        .append(", mVersion=").append(mVersion)
        .append(", mAssetListKey=").append(mAssetListKey)
        .append(", mimeType=").append(mMimeType)
        .append("]");
    return builder.toString();
  }


}
