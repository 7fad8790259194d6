/*
 * Offers downloading when every selected item is a document whose location is cloud-only and which
 * is not already downloading, then starts one download per document through the adapter.
 */
package com.amazon.zico.action;

import com.amazon.zico.adapter.DocumentActionAdapter;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentMetadata;

import java.util.List;

import javax.inject.Inject;

/**
 * Downloads cloud-only documents to the device.
 */
public class DownloadAction extends AbstractDocumentAction {

    private final DocumentActionAdapter adapter;

    @Inject
    public DownloadAction(DocumentActionAdapter adapter) {
        super(R.id.action_download);
        this.adapter = adapter;
    }

    @Override
    protected boolean appliesTo(DocumentMetadata document) {
        // A cloud-only document that is already downloading gives false, so the action disappears
        // while any selected download runs.
        return !document.isFolder() && document.getLocation().isCloudOnly() && !document.isDownloading();
    }

    @Override
    public void executeFor(List<? extends DocsListingObject> documents) {
        for (DocsListingObject document : documents) {
            adapter.downloadDoc(document);
        }
    }
}
