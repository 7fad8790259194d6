/*
 * Reports a new download state for one document, identified by object id and file path, together
 * with an optional error. The values are set once in the constructor and read back through
 * getters.
 */
package com.amazon.zico.event;

import com.amazon.zico.model.DocumentsError;
import com.amazon.zico.model.DownloadState;

public class DownloadStateChangeEvent {
    private final String objectId;
    private final String filePath;
    private final DownloadState state;
    private final DocumentsError error;

    public DownloadStateChangeEvent(final String objectId, final String filePath, final DownloadState newState, final DocumentsError error) {
        this.objectId = objectId;
        this.filePath = filePath;
        this.state = newState;
        this.error = error;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getFilePath() {
        return filePath;
    }

    public DownloadState getState() {
        return this.state;
    }

    public DocumentsError getError() {
        return this.error;
    }

    /**
     * Both null and DocumentsError.None count as no error, so either gives false. Any other error
     * value gives true.
     */
    public boolean hasError() {
        return (this.error != null) && (this.error != DocumentsError.None);
    }
}
