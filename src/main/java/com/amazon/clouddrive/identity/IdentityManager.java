/*
 * Wipes this app's local data when asked, and creates and caches a random byte key kept in the
 * shared Database. cleanUpLocally empties the database, deletes the external files directory and
 * the thumbnail directory, and drops the client's cached endpoints. The key is held in a field and
 * read back from the database on first use.
 */
package com.amazon.clouddrive.identity;

import android.content.Context;

import com.amazon.clouddrive.client.CloudDriveClientFactory;
import com.amazon.clouddrive.cms.CmsAdapter;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.zico.Utils;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;

public class IdentityManager {

    public static final String THUMB_NAME_HASH_DB_KEY = "thumbnail_name_hash_key";

    private static final Logger LOG = Utils.getLogger(IdentityManager.class);

    private byte[] thumbnailNameHashKey = null;

    public IdentityManager(Context context) {
    }

    public void cleanUpLocally(Context context) {
        // Database rows go first, so no row is left pointing at a file that is deleted in the next
        // steps.
        Database.getInstance().deleteAll();
        clearOpenedFiles(context);
        clearThumbnails(context);
        CloudDriveClientFactory.getInstance().clearCachedEndpoints();
    }

    /** Clean all external files */
    private void clearOpenedFiles(Context context) {
        File openedFilesBasePath = context.getExternalFilesDir(null);
        clearDirectory(openedFilesBasePath);
    }

    /** Clean all thumbnails */
    private void clearThumbnails(Context context) {
        File thumbsDir = CmsAdapter.getThumbnailDirectory(context);
        clearDirectory(thumbsDir);
    }

    /**
     * Deletes the directory itself along with its contents, not only the contents. A null or
     * missing directory is only logged, and an IOException is logged at debug level and swallowed,
     * so cleanup carries on with the next step.
     */
    private void clearDirectory(File directory) {
        if (directory == null|| !directory.exists()) {
            LOG.debug("directory does not exist: {}", directory);
        } else {
            try {
                FileUtils.deleteDirectory(directory);
            } catch (IOException e) {
                LOG.debug("failed to clear directory " + directory.getName(), e);
            }
        }
    }

    public byte[] generateAndStoreThumbNameHashKey() {
        SecureRandom random = new SecureRandom();
        // Fills 20 bytes from SecureRandom, then stores them in the field and in the database, so
        // later reads by this or a new instance give back the same key.
        byte bytes[] = new byte[20];
        random.nextBytes(bytes);
        thumbnailNameHashKey = bytes;
        Database.getInstance().putValue(THUMB_NAME_HASH_DB_KEY, bytes);
        return bytes;
    }

    public byte[] getThumbNameHashKey() {
        // Loads from the database only when the field is null. Whatever the database returns is
        // cached, and it is returned as is if no key was ever stored.
        if(null == thumbnailNameHashKey) {
            thumbnailNameHashKey = (byte[]) Database.getInstance().getValue(THUMB_NAME_HASH_DB_KEY);
        }
        return thumbnailNameHashKey;
    }
}
