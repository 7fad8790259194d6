package com.amazon.clouddrive.device.exception;

/**
 * Thrown when one of the request parameters has an invalid value.
 */
public class InvalidParameterException extends ADriveException {

	/**
	 * Shares its simple name with java.security.InvalidParameterException, so check imports when
	 * catching it.
	 */
	private static final long serialVersionUID = -2006123756188807420L;

	/**
     * Default constructor
     */
    public InvalidParameterException() {
        super();
    }
    public InvalidParameterException(String message) {
        super(message);
    }
}
