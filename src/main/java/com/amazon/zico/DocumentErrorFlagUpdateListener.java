package com.amazon.zico;

import com.amazon.zico.model.DocumentsError;

/**
 * Defines a listener for {@link com.amazon.zico.model.DocumentsError} flag update event.
 */
public interface DocumentErrorFlagUpdateListener {

    /**
     * Notify that the error flag of a document has changed.
     *
     * @param objectId The ID of the document whose errored flag is changed.
     * @param documentError error that has occurred.
     */
    public void onObjectErrorFlagChanged(String objectId, DocumentsError documentError);
}
