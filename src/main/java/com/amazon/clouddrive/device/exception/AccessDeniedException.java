/*
 * Subtype of ADriveException with no state of its own; both constructors forward to the parent.
 */
package com.amazon.clouddrive.device.exception;

/**
 * Thrown when access is denied.
 */
public class AccessDeniedException extends ADriveException {

	private static final long serialVersionUID = 7508729626352577893L;

	/**
     * Default constructor
     */
    public AccessDeniedException() {
        super();
    }
    public AccessDeniedException(String message) {
        super(message);
    }
}
