/*
 * Offers e-mail when every selected document is on the device with a local path, and hands the
 * whole list to the adapter in one call.
 */
package com.amazon.zico.action;

import com.amazon.zico.adapter.DocumentActionAdapter;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentMetadata;

import java.util.List;

import javax.inject.Inject;

/**
 * E-mails documents that have a file on the device.
 */
public class EmailAction extends AbstractDocumentAction {

    private final DocumentActionAdapter adapter;

    @Inject
    public EmailAction(DocumentActionAdapter adapter) {
        super(R.id.action_email);
        this.adapter = adapter;
    }

    @Override
    protected boolean appliesTo(DocumentMetadata document) {
        // Both the device location and hasLocalPath must hold; a device document without a local
        // path excludes the whole selection.
        return !document.isFolder() && document.getLocation().isDevice() && document.hasLocalPath();
    }

    @Override
    public void executeFor(List<? extends DocsListingObject> documents) {
        adapter.emailDocs(documents);
    }
}
