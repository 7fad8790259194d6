package com.amazon.clouddrive.localstorage;

/**
 * Holds one integer error code. Codes are grouped by thousands: 1xxx service or network, 2000
 * account, 4xxx storage, 5xxx download, 6xxx Kindle archive, 7000 CMS fetch. Each x000 value is
 * the generic code for its group.
 */
public class DocumentsError {

    /**
     * DocumentsRow.error defaults to 0, so a row built without an error code reads as no error.
     */
    public static final int ERROR_CODE_NONE = 0;

    public static final int ERROR_CODE_UNKNOWN = 1;

    public static final int ERROR_CODE_CLOUD_DRIVE_UNAVAILABLE = 1001;

    public static final int ERROR_CODE_NETWORK_UNAVAILABLE = 1002;

    /*
    * Errors resulted from CloudDrive account connection
    * */
    public static final int ERROR_CODE_ACCOUNT_ERROR = 2000;

    /**
     * Errors resulted from CMS fetch
     * */
    public static final int ERROR_CODE_CMS_FETCH = 7000;

    /*
     * Errors resulted from CloudDrive object download
     */
    public static final int ERROR_CODE_OBJECT_DOWNLOAD_ERROR = 5000;
    public static final int ERROR_CODE_OBJECT_DOWNLOAD_LIMIT_REACHED = 5001;
    public static final int ERROR_CODE_OBJECT_DOWNLOAD_RECYCLED = 5002;
    public static final int ERROR_CODE_OBJECT_DOWNLOAD_OVER_WAN_LIMIT = 5003;

    /*
     * Errors resulted from local storage access & management
     */
    public static final int ERROR_CODE_STORAGE_ERROR = 4000;
    public static final int ERROR_CODE_STORAGE_FULL = 4001;
    public static final int ERROR_CODE_STORAGE_UNAVAILABLE = 4002;

    /**
     * Errors resulted from downloading Kindle archive items
     */
    public static final int ERROR_CODE_KINDLE_ARCHIVE = 6000;
    public static final int ERROR_CODE_DOWNLOADING_ERROR_RETRYABLE = 6001;
    public static final int ERROR_CODE_DOWNLOADING_ERROR_FAILED = 6002;

    /**
     * Same value space as the DocumentsRow error column.
     */
    int error;

    public DocumentsError(int error) {
        this.error = error;
    }
}
