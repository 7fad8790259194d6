/*
 * Backs up the "com.amazon.zico" preferences file and the downloaded documents through two helpers
 * registered under the keys shared-preferences and downloaded-documents. The agent injects its own
 * Database and RestorationDocuments fields from the application graph in onCreate. The documents
 * helper receives those fields when it is constructed, so injection has to come first.
 */
package com.amazon.zico.persistence;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.amazon.zico.app.AbstractApplication;
import com.amazon.zico.util.LogUtil;

import java.io.IOException;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Backup service for Zico.  This currently backs up and restores the app's SharedPreferences and the downloaded documents.
 */
public final class ZicoBackupAgent extends BackupAgentHelper {
    private static final Logger LOG = LogUtil.getLogger(ZicoBackupAgent.class);

    @Inject
    Database database;
    @Inject
    RestorationDocuments restore;

    @Override
    public void onCreate() {
        super.onCreate();

        LOG.trace("onCreate");

        // Inject this ZicoBackupAgent before using it
        final AbstractApplication app = (AbstractApplication) getApplicationContext();
        // This must come before the addHelper call below, or DownloadedDocumentsBackupHelper would
        // be constructed with null database and restore.
        app.inject(this);

        // Add SharedPreferences
        addHelper("shared-preferences", new SharedPreferencesBackupHelper(this, "com.amazon.zico"));
        addHelper("downloaded-documents", new DownloadedDocumentsBackupHelper(database, restore));
    }

    @Override
    public void onRestore(final BackupDataInput data, final int appVersionCode, final ParcelFileDescriptor newState) throws IOException {
        // The superclass sends each restored entity to the helper registered under the same key in
        // onCreate.
        super.onRestore(data, appVersionCode, newState);
        LOG.trace("onRestore");
        getSharedPreferences("com.amazon.zico", MODE_PRIVATE);
    }
}
