package com.amazon.clouddrive.device.exception;

/**
 * Represents an exception for exceeding an object limit.
 */
public class ObjectLimitException extends ADriveException {

	/**
	 * A fixed value of 1 keeps older serialized instances readable; change it if the serialized
	 * fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Creates an instance of ObjectLimitException. 
     */
    public ObjectLimitException() {
        super();
    }

    /**
     * Parameterized constructor.
     * @param s the exception message
     */
    public ObjectLimitException(String s) {
        super(s);
    }

    /**
     * Parameterized constructor.
     * @param cause the throwable cause of the exception
     */
    public ObjectLimitException(Throwable cause) {
        // With only a cause, Throwable takes the message from cause.toString(), or null if the
        // cause is null.
        super(cause);
    }

    /**
     * Parameterized constructor.
     * @param s the exception message
     * @param cause the throwable cause of the exception
     */
    public ObjectLimitException(String s, Throwable cause) {
        super(s,cause);
    }
}
