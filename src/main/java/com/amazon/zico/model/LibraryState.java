/*
 * Holds the library page's source group, location, sort, smart tab and folder object id as an
 * immutable value. toBundle writes it to a Bundle, and the Bundle constructor reads it back. One
 * process-wide instance is kept behind synchronized setInstance and getInstance. equals compares
 * all five fields, while hashCode feeds fields through funnels into an MD5 hasher.
 */
package com.amazon.zico.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.zico.manager.SettingsManager;
import com.google.common.base.Charsets;
import com.google.common.hash.Funnel;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.hash.PrimitiveSink;

/**
 * Library page state, saved to and restored from a {@link Bundle}, with a shared instance.
 */
public final class LibraryState {
    /**
     * toBundle writes and the Bundle constructor reads under these same names, so renaming one
     * stops earlier saved states from restoring that field.
     */
    private static final String KEY_SOURCE_GROUP = "sourceGroup";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_SORT = "sort";
    private static final String KEY_SMART_VIEW = "smartview_tab";
	private static final String KEY_FOLDER = "parentObjectId";
    /**
     * Hashes a source group by its title id, key, device-only flag and each database source in
     * order, rather than by its ordinal.
     */
    private static final Funnel<SourceGroup> SOURCE_GROUP_FUNNEL = new Funnel<SourceGroup>() {
        @Override
        public void funnel(SourceGroup from, PrimitiveSink into) {
            into.putInt(from.titleResId)
                    .putString(from.key, Charsets.UTF_8)
                    .putBoolean(from.deviceOnly);
            for (int i = 0; i < from.dbSources.length; i++) {
                into.putString(from.dbSources[i], Charsets.UTF_8);
            }
        }
    };
    /**
     * Hashes a location by its key and then by each database location string in array order.
     */
    private static final Funnel<Location> LOCATION_FUNNEL = new Funnel<Location>() {
        @Override
        public void funnel(Location from, PrimitiveSink into) {
            into.putString(from.getKey(), Charsets.UTF_8);
            final String[] dbLocation = from.getDbLocation();
            for (int i = 0; i < dbLocation.length; i++) {
                into.putString(dbLocation[i], Charsets.UTF_8);
            }
        }
    };
    private static final Funnel<SmartTab> SMART_TAB_FUNNEL = new Funnel<SmartTab>() {
        @Override
        public void funnel(SmartTab from, PrimitiveSink into) {
            into.putString(from.getKey(), Charsets.UTF_8);
        }
    };

    /**
     * Starts as the default state from the no-argument constructor, so getInstance returns null
     * only if null is passed to setInstance.
     */
    private static LibraryState instance = new LibraryState();

    public final SourceGroup sourceGroup;
    public final Location location;
    public final Sort sort;
    public final String folderObjectId;
	public final SmartTab smartTab;

    public LibraryState() {
        this(SourceGroup.DEFAULT, Location.DEFAULT, Sort.DEFAULT, SmartTab.DEFAULT, null);
    }

    public LibraryState(SourceGroup sourceGroup, Location location, Sort sort, SmartTab smartTab, String folderObjectId) {
        this.sourceGroup = sourceGroup;
        this.location = location;
        this.sort = sort;
		this.folderObjectId = folderObjectId;
        this.smartTab = smartTab;
    }

    public LibraryState(SettingsManager settings, Bundle savedState) {
        Bundle savedStateOriginal = savedState;
        // A null Bundle is replaced by an empty one, so every getString returns null and each
        // field takes its fallback: the default source group and smart tab, the last location and
        // sort from settings, and a null folder id.
        if (savedState == null) {
            savedStateOriginal = new Bundle();
        }
        this.sourceGroup = SourceGroup.fromKey(savedStateOriginal.getString(KEY_SOURCE_GROUP), SourceGroup.DEFAULT);
        // For example, a Bundle holding location "device" restores DEVICE, while a missing or
        // unknown key uses settings.getLastLocation().
        this.location = Location.fromKey(savedStateOriginal.getString(KEY_LOCATION), settings.getLastLocation());
        this.sort = Sort.fromKey(savedStateOriginal.getString(KEY_SORT), settings.getLastSortBy());
        this.folderObjectId = savedStateOriginal.getString(KEY_FOLDER);
        this.smartTab = SmartTab.fromKey(savedStateOriginal.getString(KEY_SMART_VIEW), SmartTab
                .DEFAULT);
    }

    public static synchronized void setInstance(LibraryState state) {
        instance = state;
    }

    /**
     * Get the instance of the library state. Ensure it has been set first or expect to receive the DEFAULT state.
     *
     * @return state of the library.
     */
    public static synchronized LibraryState getInstance() {
        return instance;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString(KEY_SOURCE_GROUP, sourceGroup.getKey());
        b.putString(KEY_LOCATION, location.getKey());
        b.putString(KEY_SORT, sort.getKey());
        // A null folder id is stored as null, and the Bundle constructor reads it back as null.
        b.putString(KEY_FOLDER, folderObjectId);
        b.putString(KEY_SMART_VIEW, smartTab.getKey());
        return b;
    }

    @Override
    public String toString() {
        return "LibraryState{" +
                "sourceGroup=" + sourceGroup +
                ", location=" + location +
                ", sort=" + sort +
                ", folderObjectId='" + folderObjectId + '\'' +
	            ", smartview_tab=" + smartTab +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                result = false;
            } else  {
                final LibraryState that = (LibraryState) o;
                // Enum fields compare by identity; TextUtils.equals treats two null folder ids as
                // equal, but treats null and an empty id as different.
                if (this.location != that.location
                        || this.sort != that.sort
                        || this.sourceGroup != that.sourceGroup
                        || !TextUtils.equals(this.folderObjectId, that.folderObjectId)
	                    || this.smartTab != that.smartTab) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        final HashFunction hashFunction = Hashing.md5();
        // sort is not hashed, so states that differ only in sort share a hash while equals still
        // tells them apart. A null folder id is hashed as an empty string, so null and "" share a
        // hash but stay unequal. In both cases equal states still hash equally.
        return hashFunction.newHasher()
                .putObject(sourceGroup, SOURCE_GROUP_FUNNEL)
                .putObject(location, LOCATION_FUNNEL)
                .putString(folderObjectId == null ? "" : folderObjectId, Charsets.UTF_8)
	            .putObject(smartTab, SMART_TAB_FUNNEL)
                .hash()
                .asInt();
    }
}
