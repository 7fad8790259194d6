/*
 * Keeps a persistent map from object IDs to a boolean flag in a private SharedPreferences file
 * named files_to_download. Entries are added or overwritten, removed one at a time, or read back
 * all together.
 */
package com.amazon.zico.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import javax.inject.Inject;

public final class RestorationDocuments {

    private static final String PREFERENCES_NAME = "files_to_download";

    private final SharedPreferences preferences;

    @Inject
    public RestorationDocuments(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A second put for the same objectId replaces its flag. apply() returns before the write
     * reaches disk.
     */
    public void putFileToDownload(String objectId, boolean isNew) {
        preferences.edit()
                .putBoolean(objectId, isNew)
                .apply();
    }

    public void removeFileToDownload(String objectId) {
        preferences.edit()
                .remove(objectId)
                .apply();
    }

    public Map<String, Boolean> getFilesToDownload() {
        // The cast is unchecked, so a non-Boolean value in this file would only fail when a caller
        // reads that entry as a Boolean.
        return (Map<String, Boolean>) preferences.getAll();
    }

}
