package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Items whose download progress can be reported to the CMS Content Service while they download.
 */
public interface DownloadProgressCapable {
    /**
     * Sends the item again, through an update of the given source, with its progress changed.
     */
    void reportDownloadProgressChange(CMSServer server, Uri source, Progress downloadProgress)
        throws CommunicationException;
}
