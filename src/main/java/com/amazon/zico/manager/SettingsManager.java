/*
 * Wraps two SharedPreferences files behind typed getters and setters: one for the user's choices
 * and one for per-install state. The unqualified SharedPreferences is injected as the user file
 * and the @AppPreferences one as the app file. As a singleton, the class gives all callers one
 * shared instance. Writes use apply(), which updates memory at once and saves to disk in the
 * background. clearUserSettings is the only bulk reset, and it treats the two files differently.
 */
package com.amazon.zico.manager;

import android.content.SharedPreferences;

import com.amazon.zico.app.AppPreferences;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.model.Location;
import com.amazon.zico.model.Sort;
import com.amazon.zico.util.LogUtil;

import java.util.Date;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;

/**
 * Settings of the app. The user's choices live in the preferences file "com.amazon.zico", which
 * SettingsFragment edits and ZicoBackupAgent backs up. What belongs to this install (its id, the
 * last app version, the sync state of the local library) lives in "com.amazon.zico.app", which is
 * not backed up.
 */
@Singleton
public class SettingsManager {

    private static final Logger LOG = LogUtil.getLogger(SettingsManager.class);

    // User preferences; the first two keys are those of xml/preferences and xml/debug_preferences.
    private static final String KEY_AUTO_UPLOAD_ENABLED = "autoupload_enabled";
    private static final String KEY_SMART_VIEWS_ENABLED = "smart_views_enabled";
    private static final String KEY_LAST_LOCATION = "last_location";
    private static final String KEY_LAST_SORT_BY = "last_sort_by";
    private static final String KEY_FTUE_DISMISSED = "ftue_dismissed";

    // App preferences
    private static final String KEY_INSTALLATION_ID = "installation_id";
    private static final String KEY_LAST_ACTIVE_APP_VERSION_NAME = "last_active_app_version_name";
    private static final String KEY_CLOUD_DRIVE_SYNCED = "cloud_drive_synced";
    private static final String KEY_CLOUD_DRIVE_SYNC_TIME = "cloud_drive_sync_time";
    private static final String KEY_PDOC_SYNCED = "pdoc_synced";

    /**
     * The unqualified injection binds this to whatever SharedPreferences the graph provides
     * without a qualifier.
     */
    private final SharedPreferences userPreferences;
    private final SharedPreferences appPreferences;

    @Inject
    public SettingsManager(SharedPreferences userPreferences, @AppPreferences SharedPreferences appPreferences) {
        this.userPreferences = userPreferences;
        this.appPreferences = appPreferences;
    }

    /**
     * A random id made on first use and kept for the life of this install.
     */
    public synchronized String getApplicationInstallationId() {
        // synchronized makes the read and the write one step, so two first calls cannot store two
        // different ids. apply() has already updated the in-memory value before the lock is
        // released.
        String installationId = appPreferences.getString(KEY_INSTALLATION_ID, null);
        if (installationId == null) {
            installationId = UUID.randomUUID().toString();
            appPreferences.edit().putString(KEY_INSTALLATION_ID, installationId).apply();
            LOG.info("New installation id: {}", installationId);
        }
        return installationId;
    }

    /**
     * Stores the running app's version name.
     *
     * @return true when it differs from the one stored before, that is on the first start of a new
     *         version
     */
    public synchronized boolean updateLastActiveAppVersionName(LegacyZicoApplication app) {
        final String versionName = app.getPackageInfo().versionName;
        final String lastVersionName = appPreferences.getString(KEY_LAST_ACTIVE_APP_VERSION_NAME, null);
        // For example, stored "2.0" and running "2.1" give true, and "2.1" is stored. On a first
        // run nothing is stored yet, so a non-null version name also gives true. Two nulls give
        // false.
        final boolean changed = versionName == null ? lastVersionName != null : !versionName.equals(lastVersionName);
        if (changed) {
            appPreferences.edit().putString(KEY_LAST_ACTIVE_APP_VERSION_NAME, versionName).apply();
        }
        return changed;
    }

    public boolean isAutoUploadEnabled() {
        return userPreferences.getBoolean(KEY_AUTO_UPLOAD_ENABLED, false);
    }

    public void setAutoUploadEnabled(boolean enabled) {
        userPreferences.edit().putBoolean(KEY_AUTO_UPLOAD_ENABLED, enabled).apply();
    }

    /**
     * @return true once auto upload has been switched on or off, by any means
     */
    public boolean isAutoUploadFlagEverSet() {
        // A stored false still counts as set. clearUserSettings removes the key, after which this
        // is false again.
        return userPreferences.contains(KEY_AUTO_UPLOAD_ENABLED);
    }

    public boolean isSmartViewsEnabled() {
        return userPreferences.getBoolean(KEY_SMART_VIEWS_ENABLED, false);
    }

    public Location getLastLocation() {
        // Location.fromKey receives null when nothing is stored and Location.DEFAULT as the
        // fallback. The stored form is getKey().
        return Location.fromKey(userPreferences.getString(KEY_LAST_LOCATION, null), Location.DEFAULT);
    }

    public void setLastLocation(Location location) {
        userPreferences.edit().putString(KEY_LAST_LOCATION, location.getKey()).apply();
    }

    public Sort getLastSortBy() {
        // Same pattern as getLastLocation: the key string goes through getKey and fromKey, with
        // Sort.DEFAULT as the fallback.
        return Sort.fromKey(userPreferences.getString(KEY_LAST_SORT_BY, null), Sort.DEFAULT);
    }

    public void setLastSortBy(Sort sort) {
        userPreferences.edit().putString(KEY_LAST_SORT_BY, sort.getKey()).apply();
    }

    public boolean isFtueDismissed() {
        return userPreferences.getBoolean(KEY_FTUE_DISMISSED, false);
    }

    public void setFtueDismissed(boolean dismissed) {
        userPreferences.edit().putBoolean(KEY_FTUE_DISMISSED, dismissed).apply();
    }

    public boolean isCloudDriveSynced() {
        return appPreferences.getBoolean(KEY_CLOUD_DRIVE_SYNCED, false);
    }

    public void setCloudDriveSynced(boolean synced) {
        appPreferences.edit().putBoolean(KEY_CLOUD_DRIVE_SYNCED, synced).apply();
    }

    /**
     * @return the start of the last full Cloud Drive refresh, or null when there was none
     */
    public Date getCloudDriveSyncTime() {
        // -1 marks "no value" because any time after 1970 is non-negative in milliseconds. A
        // stored time before 1970 would also read as null.
        final long time = appPreferences.getLong(KEY_CLOUD_DRIVE_SYNC_TIME, -1L);
        return time < 0 ? null : new Date(time);
    }

    public void setCloudDriveSyncTime(Date time) {
        // time must not be null. Its getTime() value is stored in milliseconds.
        appPreferences.edit().putLong(KEY_CLOUD_DRIVE_SYNC_TIME, time.getTime()).apply();
    }

    public boolean isPDocSynced() {
        return appPreferences.getBoolean(KEY_PDOC_SYNCED, false);
    }

    public void setPDocSynced(boolean synced) {
        appPreferences.edit().putBoolean(KEY_PDOC_SYNCED, synced).apply();
    }

    /**
     * Forgets the user's choices and the sync state of the library, as after an account reset.
     * The installation id and the last app version are kept.
     */
    public void clearUserSettings() {
        // Clears the whole user file, including the auto upload key, so isAutoUploadFlagEverSet
        // turns false again.
        userPreferences.edit().clear().apply();
        // A new key in the app file must also be listed here if it should be forgotten on reset.
        appPreferences.edit()
                .remove(KEY_CLOUD_DRIVE_SYNCED)
                .remove(KEY_CLOUD_DRIVE_SYNC_TIME)
                .remove(KEY_PDOC_SYNCED)
                .apply();
    }
}
