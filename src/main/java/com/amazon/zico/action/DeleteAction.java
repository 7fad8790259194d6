/*
 * Offers deletion for selections of non-folder documents, then passes the whole selection to the
 * adapter in one call.
 */
package com.amazon.zico.action;

import com.amazon.zico.adapter.DocumentActionAdapter;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentMetadata;

import java.util.List;

import javax.inject.Inject;

/**
 * Deletes documents. A cloud document that is being downloaded can't be deleted until the download
 * ends or is cancelled.
 */
public class DeleteAction extends AbstractDocumentAction {

    private final DocumentActionAdapter adapter;

    @Inject
    public DeleteAction(DocumentActionAdapter adapter) {
        super(R.id.action_delete);
        this.adapter = adapter;
    }

    @Override
    protected boolean appliesTo(DocumentMetadata document) {
        // A device document passes whether or not it is downloading, so a running download holds
        // back only documents that are not on the device.
        return !document.isFolder() && (document.getLocation().isDevice() || !document.isDownloading());
    }

    @Override
    public void executeFor(List<? extends DocsListingObject> documents) {
        // Unlike the per-document loops of the other actions, deleteDocs gets the whole list at
        // once.
        adapter.deleteDocs(documents);
    }
}
