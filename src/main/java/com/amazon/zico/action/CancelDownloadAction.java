/*
 * Offers cancelling downloads when every selected document is in the cloud and downloading, and
 * cancels each one through the adapter.
 */
package com.amazon.zico.action;

import com.amazon.zico.adapter.DocumentActionAdapter;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentMetadata;

import java.util.List;

import javax.inject.Inject;

/**
 * Cancels the running downloads of cloud documents.
 */
public class CancelDownloadAction extends AbstractDocumentAction {

    private final DocumentActionAdapter adapter;

    @Inject
    public CancelDownloadAction(DocumentActionAdapter adapter) {
        super(R.id.action_cancel_download);
        this.adapter = adapter;
    }

    @Override
    protected boolean appliesTo(DocumentMetadata document) {
        // No folder test here; a selection passes only if every item reports a cloud location and
        // a running download.
        return document.getLocation().isCloud() && document.isDownloading();
    }

    @Override
    public void executeFor(List<? extends DocsListingObject> documents) {
        for (DocsListingObject document : documents) {
            // One adapter call per document, in list order.
            adapter.cancelDownload(document);
        }
    }
}
