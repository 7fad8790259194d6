/*
 * Subtype of ADriveException that adds nothing but its type; both constructors forward to the
 * parent.
 */
package com.amazon.clouddrive.device.exception;

/**
 * Download limitation breached 
 */
public class DownloadLimitationBreachException extends ADriveException {

	private static final long serialVersionUID = -2787748274047713912L;

	/**
     * Default constructor
     */
    public DownloadLimitationBreachException() {
        super();
    }
    public DownloadLimitationBreachException(String message) {
        super(message);
    }
}
