/*
 * Document action offered for files that exist only on the device and came from a web download, a
 * mail attachment or a sideload. appliesTo decides this for each document. executeFor snapshots
 * the selection and hands the work to the injected executor. On that worker thread the rows are
 * first marked pending upload in the database, and only then is the upload service started with a
 * resume intent.
 */
package com.amazon.zico.action;

import android.content.Context;

import com.amazon.zico.app.ForApplication;
import com.amazon.zico.factory.IntentFactory;
import com.amazon.zico.lib.R;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentMetadata;
import com.amazon.zico.model.Source;
import com.amazon.zico.persistence.Database;
import com.amazon.zico.util.LogUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.EnumSet;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Uploads device-only documents to Cloud Drive: marks them pending upload and lets UploadService
 * resume its uploads. The work runs on the injected executor.
 */
public class UploadAction extends AbstractDocumentAction {

    private static final Logger LOG = LogUtil.getLogger(UploadAction.class);

    /**
     * The sources whose documents are the device's own files, the same as the auto upload
     * candidates of the database.
     */
    private static final EnumSet<Source> UPLOADABLE_SOURCES = EnumSet.of(Source.WEB_DOWNLOAD, Source.EMAIL_ATTACHMENT, Source.SIDELOAD);

    private final Database database;
    private final Context context;
    private final ListeningExecutorService executor;

    @Inject
    public UploadAction(Database database, @ForApplication Context context, ListeningExecutorService executor) {
        super(R.id.action_upload);
        this.database = database;
        this.context = context;
        this.executor = executor;
    }

    /**
     * Both conditions must hold. A document that is not device-only, or one from any source
     * outside UPLOADABLE_SOURCES, is never offered.
     */
    public boolean appliesTo(DocumentLocation location, Source source) {
        return location.isDeviceOnly() && UPLOADABLE_SOURCES.contains(source);
    }

    @Override
    protected boolean appliesTo(DocumentMetadata document) {
        // Folders are excluded before the location and source checks run.
        return !document.isFolder() && appliesTo(document.getLocation(), document.getSource());
    }

    @Override
    public void executeFor(List<? extends DocsListingObject> documents) {
        // The copy fixes the selection at call time, so later changes to the caller's list do not
        // reach the background task. ImmutableList.copyOf throws on a null element.
        final List<DocsListingObject> toUpload = ImmutableList.copyOf(documents);
        LOG.debug("executeFor: {} documents", toUpload.size());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                database.markAsPendingToUpload(toUpload);
                context.startService(IntentFactory.newResumeUploadsIntent(context));
            }
        });
    }
}
