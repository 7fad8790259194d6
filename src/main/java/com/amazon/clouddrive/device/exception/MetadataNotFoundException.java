package com.amazon.clouddrive.device.exception;

/**
 * MetadataNotFound Exception when requested metadata doesn't exist
 */
public class MetadataNotFoundException extends ADriveException {

	/**
	 * Message-only construction; there is no constructor that carries the causing exception.
	 */
	private static final long serialVersionUID = 91407260038569367L;

	/**
     * Default constructor
     */
    public MetadataNotFoundException() {
        super();
    }

    public MetadataNotFoundException(String message) {
        super(message);
    }

}
