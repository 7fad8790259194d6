/*
 * Maps cloud drive client exceptions onto the app's ZicoException subclasses so callers can
 * surface a DocumentsError code. createZicoException tests the input against each known type in
 * turn and returns a new exception for the first match. Types that match no branch fall through to
 * the unknown-error exception.
 */
package com.amazon.zico.exception;

import com.amazon.clouddrive.device.exception.AccountAlreadyExistsException;
import com.amazon.clouddrive.device.exception.AccountNotFoundException;
import com.amazon.clouddrive.device.exception.AmazonAccountNotFoundException;
import com.amazon.clouddrive.device.exception.CloudDriveException;
import com.amazon.clouddrive.device.exception.CloudDriveNetworkException;
import com.amazon.clouddrive.device.exception.InvalidParameterException;
import com.amazon.clouddrive.device.exception.InvalidTokenException;
import com.amazon.clouddrive.device.exception.MetadataNotFoundException;
import com.amazon.clouddrive.device.exception.ObjectAlreadyExistsException;

public class ExceptionTranslator {
    /**
     * Account problems become AccountException. Parameter, token, metadata and duplicate-object
     * problems all become the unknown-error type, and network failures become
     * NetworkUnavailableException. For example, an InvalidTokenException yields
     * CloudDriveUnknownErrorException, whose DocumentsError carries the unknown error code.
     */
    public static ZicoException createZicoException(CloudDriveException e) {
        // The first instanceof match returns, so a subclass placed after its parent type in this
        // chain would never get its own branch.
        if (e instanceof AccountAlreadyExistsException)
            return new AccountException();
        else if (e instanceof AccountNotFoundException)
            return new AccountException();
        else if (e instanceof AmazonAccountNotFoundException)
            return new AccountException();
        else if (e instanceof com.amazon.clouddrive.device.exception.DownloadLimitationBreachException)
            return new DownloadLimitationBreachException();
        else if (e instanceof InvalidParameterException)
            return new CloudDriveUnknownErrorException();
        else if (e instanceof InvalidTokenException)
            return new CloudDriveUnknownErrorException();
        else if (e instanceof MetadataNotFoundException)
            return new CloudDriveUnknownErrorException();
        else if (e instanceof ObjectAlreadyExistsException)
            return new CloudDriveUnknownErrorException();
        else if (e instanceof CloudDriveNetworkException)
            return new NetworkUnavailableException();

        // Also reached when e is null, since instanceof is false for null.
        return new CloudDriveUnknownErrorException();
    }
}
