package com.amazon.clouddrive.device.exception;

/**
 * Thrown when the Amazon account is not found.
 */
public class AmazonAccountNotFoundException extends ADriveException {

	/**
	 * Same serialVersionUID value as InvalidTokenException; this does no harm, since the value
	 * applies per class.
	 */
	private static final long serialVersionUID = 9215561374598967197L;

	/**
     * Default constructor
     */
    public AmazonAccountNotFoundException() {
        super();
    }
    public AmazonAccountNotFoundException(String message) {
        super(message);
    }
}
