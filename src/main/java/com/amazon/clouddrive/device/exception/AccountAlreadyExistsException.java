package com.amazon.clouddrive.device.exception;

/**
 * Thrown when a user attempt to register with an Id already existing in the
 * system
 */
public class AccountAlreadyExistsException extends ADriveException {

	/**
	 * There is no cause-taking constructor, so an underlying exception cannot be chained when this
	 * is thrown.
	 */
	private static final long serialVersionUID = -3787825857422968349L;

	/**
     * Default constructor
     */
    public AccountAlreadyExistsException() {
        super();
    }

    public AccountAlreadyExistsException(String message) {
        super(message);
    }
}
