package com.amazon.clouddrive.device.exception;

/**
 * Exception thrown when object being added already exists in corresponding
 * namespace/folder
 */
public class ObjectAlreadyExistsException extends ADriveException {

	/**
	 * No cause-taking constructor, so an underlying failure cannot be chained when this is thrown.
	 */
	private static final long serialVersionUID = -8899149276706128026L;

	/**
     * Constructs an ObjectAlreadyExistsException instance.
     */
    public ObjectAlreadyExistsException() {
        super();
    }

    public ObjectAlreadyExistsException(String message) {
        super(message);
    }
}
