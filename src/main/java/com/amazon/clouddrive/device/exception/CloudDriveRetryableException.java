/*
 * Subtype of ADriveException whose four constructors mirror the parent's and forward to it
 * unchanged, so only its type lets callers catch it separately.
 */
package com.amazon.clouddrive.device.exception;

public class CloudDriveRetryableException extends ADriveException {

    private static final long serialVersionUID = -5383723170381383970L;

    /**
     * Default constructor
     */
    public CloudDriveRetryableException() {
        super();
    }
    public CloudDriveRetryableException(String message) {
        super(message);
    }
   
    public CloudDriveRetryableException(String message, Throwable cause) {
        super(message, cause);
    } 
    
    public CloudDriveRetryableException(Throwable cause) {
        super(cause);
    } 
}
