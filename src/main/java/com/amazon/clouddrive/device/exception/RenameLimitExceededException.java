package com.amazon.clouddrive.device.exception;

/**
 * Represents an exception for exceeding the rename limit.
 */
public class RenameLimitExceededException extends ADriveException {

	/**
	 * A fixed value of 1 keeps serialized instances compatible across builds; bump it when the
	 * serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Creates an instance of RenameLimitExceededException. 
     */
    public RenameLimitExceededException() {
        super();
    }

    /**
     * Parameterized constructor.
     * @param s the exception message
     */
    public RenameLimitExceededException(String s) {
        super(s);
    }

    /**
     * Parameterized constructor.
     * @param cause the throwable cause of the exception
     */
    public RenameLimitExceededException(Throwable cause) {
        // When built from a cause alone, getMessage() returns cause.toString(), or null if the
        // cause is null.
        super(cause);
    }

    /**
     * Parameterized constructor.
     * @param s the exception message
     * @param cause the throwable cause of the exception
     */
    public RenameLimitExceededException(String s, Throwable cause) {
        super(s,cause);
    }
}
