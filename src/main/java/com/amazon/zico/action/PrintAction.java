/*
 * Offers printing for a single document on the device whose local file FileUtil.canPrint accepts,
 * outside demo mode, and sends it to the adapter.
 */
package com.amazon.zico.action;

import com.amazon.zico.adapter.DocumentActionAdapter;
import com.amazon.zico.lib.R;
import com.amazon.zico.manager.DemoModeManager;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentMetadata;
import com.amazon.zico.util.FileUtil;

import java.util.List;

import javax.inject.Inject;

/**
 * Prints one document that has a printable file on the device. Not offered in demo mode.
 */
public class PrintAction extends AbstractDocumentAction {

    private final DocumentActionAdapter adapter;
    private final DemoModeManager demoManager;

    @Inject
    public PrintAction(DocumentActionAdapter adapter, DemoModeManager demoManager) {
        super(R.id.action_print);
        this.adapter = adapter;
        this.demoManager = demoManager;
    }

    @Override
    public boolean appliesTo(List<DocumentMetadata> documents) {
        // Limits the selection to one document before the per-document test runs.
        return documents.size() == 1 && super.appliesTo(documents);
    }

    @Override
    protected boolean appliesTo(DocumentMetadata document) {
        // The && chain stops early, so canPrint and the demo check run only for device documents
        // that are not folders; an absent local path reaches canPrint as null.
        return !document.isFolder() && document.getLocation().isDevice()
                && FileUtil.canPrint(document.getLocalPath().orNull()) && !demoManager.isDemo();
    }

    @Override
    public void executeFor(List<? extends DocsListingObject> documents) {
        // Loops like the other actions, though appliesTo allows only one document.
        for (DocsListingObject document : documents) {
            adapter.printDoc(document);
        }
    }
}
