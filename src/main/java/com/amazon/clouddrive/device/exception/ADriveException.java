/*
 * Common parent of the device client exceptions shown here; each of its four constructors passes
 * its arguments unchanged to CloudDriveException.
 */
package com.amazon.clouddrive.device.exception;

/**
 * Base exception class for all CD API
 */
public class ADriveException extends CloudDriveException {

    private static final long serialVersionUID = 784124262399675040L;

    /**
     * Default constructor
     */
    public ADriveException() {
        super();
    }
    
    public ADriveException(String message) {
        super(message);
    }
   
    public ADriveException(String message, Throwable cause) {
        super(message, cause);
    } 
    
    public ADriveException(Throwable cause) {
        super(cause);
    } 
}
