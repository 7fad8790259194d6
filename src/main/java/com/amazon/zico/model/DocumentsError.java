package com.amazon.zico.model;

/**
 * Error thrown by DOCS API
 */

public enum DocumentsError {

    /**
     * Codes are grouped by thousands per category: 1000s for Docs, 4000s storage, 5000s download,
     * 6000s conversion.
     */
    None(0),                // No error

    // DocsErrorId
    Unknown(1),                     // Unknown error
    CloudDriveUnavailable(1001),    // The cloud drive is currently unavailable
    NetworkUnavailable(1002),       // The network is currently unavailable
    AccountError(2000),             // Account error

    // StorageErrorId
    StorageError(4000),             // Storage error
    StorageFull(4001),              // The specified storage medium is full
    StorageUnavailable(4002),       // The specified storage medium is unavailable

    // ObjectDownloadErrorId
    ObjectDownloadError(5000),             // Download Error (general)
    ObjectDownloadLimitReached(5001),      // Download limit reached for given object
    ObjectDownloadRecycled(5002),          // Object is recently in the recycle bin
    ObjectDownloadOverWanLimit(5003),      // Object is over the WAN download limit

    // ConversionErrorId
    Kindle_archive(6000),                       // COM_FAILED or otherwise unknown reason
    DownloadingErrorRetryable(6001),
    DownloadingErrorFailed(6002),
    ;

    private final int errorCode;

    /**
     * Codes must stay unique, because fromErrorCode returns the first constant that matches.
     */
    private DocumentsError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * An unrecognised code maps to Unknown, not None, so an unexpected code is still reported as
     * an error.
     */
    public static DocumentsError fromErrorCode(int errorCode) {
        for (DocumentsError error : DocumentsError.values()) {
            if (error.getErrorCode() == errorCode) {
                return error;
            }
        }
        return Unknown;
    }
}
