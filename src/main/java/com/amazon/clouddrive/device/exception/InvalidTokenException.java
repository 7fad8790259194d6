package com.amazon.clouddrive.device.exception;

/**
 * InvalidToken for invalid input oauth token.
 */
public class InvalidTokenException extends ADriveException {

	/**
	 * Same serialVersionUID as AmazonAccountNotFoundException; the value only matters within one
	 * class.
	 */
	private static final long serialVersionUID = 9215561374598967197L;

	/**
     * Default constructor
     */
    public InvalidTokenException() {
        super();
    }
    public InvalidTokenException(String message) {
        super(message);
    }
}
