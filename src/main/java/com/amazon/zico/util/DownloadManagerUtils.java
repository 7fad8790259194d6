package com.amazon.zico.util;

import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.model.DownloadState;

import org.slf4j.Logger;

public class DownloadManagerUtils {
    private static final Logger LOG = LogUtil.getLogger(DownloadManagerUtils.class);

    /**
     * Translate ADM state to download state
     * 
     * 1 (pending) -> PENDING
     * 2 (running) -> RUNNING
     * 4 (paused) -> PAUSED
     * 
     * 0 (no download started) -> IDLE
     * 8 (successful) -> IDLE
     * 16 (failed) -> IDLE
     * 
     * Any other value is logged and translated to IDLE.
     * 
     * @param dmStatus ADM status
     * @return translated ZICO download status
     */
    public static DownloadState convertAdmStateToDownloadState(int dmStatus) {
        // null marks "no case matched", so unlisted statuses reach the logged IDLE fallback below.
        DownloadState res = null;

        // Cases match by value, so their order does not matter.
        switch (dmStatus) {
            case 1:
                res = DownloadState.PENDING;
                break;

            case 4:
                res = DownloadState.PAUSED;
                break;

            case 2:
                res = DownloadState.RUNNING;
                break;

            // Failed (16), successful (8) and not-started (0) all become IDLE, so the result alone
            // does not tell them apart.
            case 16:
            case 8:
            case 0:
                res = DownloadState.IDLE;
                break;

            default:
                break;
        }
        
        // Never returns null. Unknown statuses are logged at warn level and treated as IDLE.
        if (res == null) {
            LOG.warn("(DDM)Failed to translate status: {}, using IDLE", dmStatus);
            res = DownloadState.IDLE;
        }
        return res;
    }    

    /*
     * Kindle CMS
     */

    public static DownloadState convertCmsLocationToDownloadState(ItemLocation location) {
        // Any location not listed below becomes IDLE. A null location throws NullPointerException
        // at the switch.
        DownloadState state;

        switch (location) {
            // All three paused variants become PAUSED, whatever the cause.
            case DOWNLOADING_PAUSED:
            case DOWNLOADING_PAUSED_WAITING_FOR_NETWORK:
            case DOWNLOADING_PAUSED_WAITING_TO_RETRY:
                state = DownloadState.PAUSED;
                break;

            case DOWNLOADING_ACTIVE:
                state = DownloadState.RUNNING;
                break;

            // Waiting for wifi counts as pending, not paused.
            case DOWNLOADING_QUEUED:
            case DOWNLOADING_PAUSED_QUEUED_FOR_WIFI:
                state = DownloadState.PENDING;
                break;

            default:
                state = DownloadState.IDLE;
                break;
        }
        return state;
    }

    /*
     * - - - - - - -
     * Debug
     * - - - - - - -
     */

    /**
     * Debug-only!
     * 
     * Converts the translated ADM state of a download to a string:
     * 1 -- PENDING
     * 2 -- RUNNING
     * 4 -- PAUSED
     * 8 -- SUCCESSFUL
     * 16 -- FAILED
     * 
     * @param status ADM download status
     * @return the state name
     */    
    public static String admStateToString(IAmazonDownloadManager.IDownloadStatus status) {
        // Uses the translated status, so the same 1/2/4/8/16 codes apply. status must be non-null.
        return admStateToString(status.getTranslatedStatus());
    }

    /**
     * Convert translated state value to string.
     * @param translatedStatus
     * @return
     */
    public static String admStateToString(int translatedStatus) {
        String s;
        // Unlike convertAdmStateToDownloadState, 0 has no case here and yields "UNKNOWN".
        switch (translatedStatus) {
            case 1:
                s = "PENDING";
                break;

            case 2:
                s = "RUNNING";
                break;
                
            case 4:
                s = "PAUSED";
                break;

            case 16:
                s = "FAILED";
                break;

            case 8:
                s = "SUCCESSFUL";
                break;

            default:
                s = "UNKNOWN";
                break;
        }
        return s;
    }

    /**
     * Convert ADM REASON to string.
     * @param admStatus
     * @return
     */
    public static String admReasonToString(IAmazonDownloadManager.IDownloadStatus admStatus) {
        String s;
        // The long reason is cut to its low 32 bits before matching. For example, 4294967301
        // becomes 5 and prints "PAUSED_BY_APP".
        int reason = (int) admStatus.getReason();
        switch (reason) {
            case 5:
                s = "PAUSED_BY_APP";
                break;
            case 3:
                s = "PAUSED_QUEUED_FOR_WIFI";
                break;
            case 4:
                s = "PAUSED_UNKNOWN";
                break;
            case 2:
                s = "PAUSED_WAITING_FOR_NETWORK";
                break;
            case 1:
                s = "PAUSED_WAITING_TO_RETRY";
                break;

            case 490:
                s = "ERROR_CANCELED";
                break;
            case 1006:
                s = "ERROR_INSUFFICIENT_SPACE";
                break;
            case 1007:
                s = "ERROR_DEVICE_NOT_FOUND";
                break;
            case 1008:
                s = "ERROR_CANNOT_RESUME";
                break;
            case 1001:
                s = "ERROR_FILE_ERROR";
                break;
            case 1009:
                s = "ERROR_FILE_ALREADY_EXISTS";
                break;
            case 1002:
                s = "ERROR_UNHANDLED_HTTP_CODE";
                break;
            case 1004:
                s = "ERROR_HTTP_DATA_ERROR";
                break;
            case 1005:
                s = "ERROR_TOO_MANY_REDIRECTS";
                break;
            case 1000:
                s = "ERROR_UNKNOWN";
                break;

            case 0:
                s = "NO_REASON";
                break;

            // Unmatched reasons keep the number in the text, e.g. reason 7 gives
            // "REASON_UNKNOWN:7".
            default:
                s = "REASON_UNKNOWN:" + reason;
                break;
        }
        return s;
    }

    /**
     * Translation:
     * ERROR_CANCELED (490) ->              (none)
     * ERROR_INSUFFICIENT_SPACE (1006) ->   StorageFull
     * ERROR_DEVICE_NOT_FOUND (1007) ->     StorageUnavailable
     * ERROR_CANNOT_RESUME (1008) ->        ObjectDownloadError
     * ERROR_FILE_ERROR (1001) ->           StorageError
     * ERROR_FILE_ALREADY_EXISTS (1009) ->  StorageError
     * ERROR_UNHANDLED_HTTP_CODE (1002) ->  ObjectDownloadError
     * ERROR_HTTP_DATA_ERROR (1004) ->      ObjectDownloadError
     * ERROR_TOO_MANY_REDIRECTS (1005) ->   ObjectDownloadError
     * ERROR_UNKNOWN (1000) ->              Unknown
     * NO_REASON (0) ->                     (none)
     * paused reasons (1..5) ->             DownloadingErrorRetryable
     * any other reason ->                  Unknown
     * 
     * @param admReason ADM reason
     * @return document error enum equivalent of the REASON_x define
     * 
     */
    public static DocumentsError admReasonToDocumentError(long admReason) {
        // Same narrowing as admReasonToString, so an out-of-range long can land on a listed case.
        int reason = (int) admReason;
        DocumentsError error = DocumentsError.None;
        
        switch (reason) {
            // ERROR_CANCELED doesn't signal an actual error and therefore has no associated DocumentsError.
            case 490:
            case 0:
                // Reason 0 also yields None, so 490 and 0 both report no error.
                error = DocumentsError.None;
                break;

            case 1006:
                error = DocumentsError.StorageFull;
                break;

            case 1007:
                error = DocumentsError.StorageUnavailable;
                break;

            case 1008:
            case 1002:
            case 1004:
            case 1005:
                error = DocumentsError.ObjectDownloadError;
                break;
            case 1001:
            case 1009:
                error = DocumentsError.StorageError;
                break;

            case 1000:
                error = DocumentsError.Unknown;
                break;

                // Paused Errors

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Reasons 1 to 5 are the PAUSED_* codes in admReasonToString. A paused download
                // counts as a retryable error, not as None.
                error = DocumentsError.DownloadingErrorRetryable;
                break;

            default:
                // Unlisted reasons become Unknown rather than None, so they still surface as an
                // error.
                error = DocumentsError.Unknown;
                break;
        }
        
        return error;
    }    
} // class
