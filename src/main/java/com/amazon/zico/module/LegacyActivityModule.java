/*
 * Declares the per-activity module that exposes one DocumentsActivity under three adapter
 * interfaces and as the source of the LibraryView. It also binds DocumentMetadataManager to
 * LegacyDocumentMetadataManager. It is built with the current activity and extends the
 * LegacyApplicationModule graph. Every provider that needs a DocumentsActivity goes through
 * getDocumentsActivity, which guards the cast.
 */
package com.amazon.zico.module;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.activity.DocumentsActivity;
import com.amazon.zico.adapter.DocumentActionAdapter;
import com.amazon.zico.adapter.LibraryActionAdapter;
import com.amazon.zico.adapter.TabActionAdapter;
import com.amazon.zico.ftue.FtueActivity;
import com.amazon.zico.ftue.FtueShowAgainActivity;
import com.amazon.zico.manager.DocumentMetadataManager;
import com.amazon.zico.manager.LegacyDocumentMetadataManager;
import com.amazon.zico.model.DocumentTag;
import com.amazon.zico.view.DocumentsView;
import com.amazon.zico.view.LibraryView;

import dagger.Module;
import dagger.Provides;

@Module(injects = { DocumentsActivity.class, FtueActivity.class, FtueShowAgainActivity.class,
    DocumentTag.class, DocumentsView.class }, complete = false, library = false, addsTo = LegacyApplicationModule.class,
    includes = ActivityModule.class)
public class LegacyActivityModule {
    // The activity the graph was built for may be any AbstractActivity, but only a
    // DocumentsActivity satisfies the adapter and LibraryView providers.
    private final AbstractActivity activity;

    public LegacyActivityModule(AbstractActivity activity) {
        this.activity = activity;
    }

    @Provides DocumentActionAdapter provideDocumentActionAdapter() {
        return getDocumentsActivity();
    }

    @Provides LibraryActionAdapter provideLibraryActionAdapter() {
        return getDocumentsActivity();
    }

    @Provides TabActionAdapter provideTabActionAdapter() {
        return getDocumentsActivity();
    }

    @Provides DocumentMetadataManager provideDocumentMetadataManager(LegacyDocumentMetadataManager impl) {
        return impl;
    }

    @Provides LibraryView provideLibraryView() {
        return getDocumentsActivity().getLibraryView();
    }

    private DocumentsActivity getDocumentsActivity() {
        // A null activity also fails instanceof and so throws here, instead of causing a
        // NullPointerException later.
        if (!(activity instanceof DocumentsActivity)) {
            throw new IllegalStateException("Not in DocumentsActivity");
        }
        return (DocumentsActivity) activity;
    }
}
