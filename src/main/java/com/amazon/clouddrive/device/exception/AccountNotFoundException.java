package com.amazon.clouddrive.device.exception;

/**
 * Thrown when the account is not found.
 */
public class AccountNotFoundException extends ADriveException{

	/**
	 * Offers message-only construction; a causing exception cannot be attached.
	 */
	private static final long serialVersionUID = 7859083189656278589L;

	 /**
	   * Constructs an  instance.
	   */
	 public AccountNotFoundException() {
	        super();
	 }

	 public AccountNotFoundException(String message) {
	        super(message);
	}
}
