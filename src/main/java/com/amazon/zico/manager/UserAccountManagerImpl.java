/*
 * Wipes a user's local state on account reset and answers registration and marketplace queries.
 * resetUserAccount runs its steps in a fixed order: the cloud drive account, the database cleanup
 * (told whether demo mode is on), downloaded files, thumbnails, a change notice on the documents
 * URI, removal from the CMS, and finally user settings. All collaborators arrive by field
 * injection, so every method relies on the injector having filled those fields first.
 */
package com.amazon.zico.manager;

import android.content.Context;

import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.persistence.DatabaseImpl;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.util.LogUtil;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

@Singleton
public class UserAccountManagerImpl implements UserAccountManager {

    private static final Logger LOG  = LogUtil.getLogger(UserAccountManagerImpl.class);

    @Inject
    Context context;

    @Inject
    CloudDriveManager cloudDriveManager;

    @Inject
    CloudDocsModificationTracker cloudDocsModificationTracker;

    @Inject
    SettingsManager settingsManager;

    @Inject
    DemoModeManager demoManager;

    @Inject
    public UserAccountManagerImpl() {

    }

    @Override
    public void resetUserAccount() {
        LOG.debug("Resetting all user data!");

        cloudDriveManager.resetAccount();

        // The demo flag is read before any file is deleted, so the database cleanup sees the mode
        // as it stood at reset time.
        DatabaseImpl.getInstance().cleanupOnAccountReset(demoManager.isDemo());
        clearCloudDownloads();
        clearThumbnails();

        // The notice is sent only after the rows and files are gone, so observers that requery the
        // documents URI load the emptied state.
        context.getContentResolver().notifyChange(DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
        final LegacyCmsAdapter adapter = LegacyZicoApplication.from(context).createCmsAdapter();
        adapter.removeAllFromCms();

        settingsManager.clearUserSettings();
    }

    @Override
    public String getUserAccountMarketplaceId() {
        return LegacyZicoApplication.getInstance().getUserAccountMarketplaceId();
    }

    @Override
    public boolean isRegistered() {
        MAPAccountManager accountManager = new MAPAccountManager(context);
        // Registration means only that the account manager currently reports a non-null account;
        // no other account detail is checked.
        return accountManager.getAccount() != null;
    }

    private void clearCloudDownloads() {
        // The modification tracker is rebound before the external files directory is deleted.
        cloudDocsModificationTracker.rebind();

        // getExternalFilesDir returns null when shared storage is unavailable, and clearDirectory
        // skips a null directory.
        final File openedFilesBasePath = context.getExternalFilesDir(null);
        clearDirectory(openedFilesBasePath);
    }

    private void clearThumbnails() {
        File thumbsDir = LegacyCmsAdapter.getThumbnailDirectory(context);
        clearDirectory(thumbsDir);
    }

    private void clearDirectory(File directory) {
        if (directory != null && directory.exists()) {
            try {
                // deleteDirectory removes the directory together with its contents; a failure is
                // only logged, so the remaining reset steps still run.
                FileUtils.deleteDirectory(directory);
            } catch (IOException e) {
                LOG.error("failed to clear directory {}", directory.getName(), e);
            }
        }
    }
}
