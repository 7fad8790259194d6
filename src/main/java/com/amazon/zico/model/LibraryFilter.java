package com.amazon.zico.model;

import android.content.Context;

import com.amazon.zico.util.KeyValueStringBuilder;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

/**
 * Encapsulates filtering rules for the library view.
 */
public final class LibraryFilter {
    /**
     * Covers all documents from the cloud view, because requireDevice defaults to false.
     */
    public static final LibraryFilter NO_FILTER = LibraryFilter.forSource(SourceGroup.ALL_DOCS);

    private final Optional<SourceGroup> source;
    private final Optional<String> folderName;
    private final boolean requireDevice;

    private LibraryFilter(Optional<SourceGroup> source, Optional<String> folderName) {
        this(source, folderName, false);
    }

    private LibraryFilter(Optional<SourceGroup> source, Optional<String> folderName, boolean requireDevice) {
        // The XOR requires exactly one of source or folderName to be present. Passing both or
        // neither throws.
        if (!(source.isPresent() ^ folderName.isPresent())) {
            String msg = String.format("Exactly one of source (%s) and folderName (%s) must be absent()", source,
                    folderName);
            throw new IllegalArgumentException(msg);
        }
        this.source = source;
        this.folderName = folderName;
        this.requireDevice = requireDevice;
    }

    public static LibraryFilter forSource(SourceGroup sourceGroup) {
        return new LibraryFilter(Optional.of(sourceGroup), Optional.<String>absent());
    }

    public static LibraryFilter forFolder(String folderName) {
        return new LibraryFilter(Optional.<SourceGroup>absent(), Optional.of(folderName));
    }

    /**
     * Returns a new filter and leaves this one unchanged. Any location other than DEVICE,
     * including null, yields requireDevice false.
     */
    public LibraryFilter withLocation(Location location) {
        final boolean deviceRequired = (location == Location.DEVICE);
        return new LibraryFilter(source, folderName, deviceRequired);
    }

    @Override
    public String toString() {
        return new KeyValueStringBuilder()
                .add("source", source)
                .add("folderName", folderName)
                .add("requireDevice", requireDevice)
                .build();
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other instanceof LibraryFilter) {
            LibraryFilter that = (LibraryFilter) other;
            if (this.source.equals(that.source) && this.folderName.equals(that.folderName) && this.requireDevice ==
                    that.requireDevice) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(source, folderName, requireDevice);
    }

    /**
     * Return true if this filter requires the PDOC to be on device.
     *
     * @return true if the PDOC must be on device locally. Defaults to false.
     */
    public boolean onDevice() {
        return requireDevice;
    }

    /**
     * Return true if this filter requires the PDOC exist in cloud.
     *
     * @return true if the PDOC must exist in cloud. Defaults to true.
     */
    public boolean inCloud() {
        return !requireDevice;
    }

    /**
     * Return true if this filter is for a folder.
     *
     * @return true if a folder name is set.
     */
    public boolean inFolder() {
        return folderName.isPresent();
    }

    /**
     * Convert filter to {@link Location}.
     *
     * @return location.
     */
    public Location getLocation() {
        return onDevice() ? Location.DEVICE : Location.CLOUD;
    }

    /**
     * Return the title to show in the UI: the folder name, or else the title of the source group.
     *
     * @param context context.
     * @return title.
     */
    public String getTitle(final Context context) {
        final String title;
        if (folderName.isPresent()) {
            title = folderName.get();
        } else {
            // By the constructor rule, source is always present when folderName is absent. The
            // ALL_DOCS fallback only guards that case.
            final int titleResId = source.or(SourceGroup.ALL_DOCS).titleResId;
            title = context.getString(titleResId);
        }
        return title;
    }

    /**
     * Returns true if the provided sort order is supported by this filter.
     *
     * @param sort sort order.
     * @return true if the provided sort order is supported by this filter.
     */
    public boolean canSortBy(Sort sort) {
        // Only BY_FOLDER on DEVICE is rejected. Every other sort passes for both locations.
        return sort.isSupportedLocation(getLocation());
    }

    /**
     * Return true if both device and cloud locations are supported by this filter.
     *
     * @return true if there are multiple locations with relevant content.
     */
    public boolean supportsMultipleLocations() {
        return isSupportedLocation(Location.DEVICE) && isSupportedLocation(Location.CLOUD);
    }

    /**
     * Return true if the {@code location} is supported, else false.
     *
     * @param location location.
     * @return true if the {@code location} is supported, else false.
     */
    public boolean isSupportedLocation(final Location location) {
        // Folder filters have no source and accept every location. A WEB_DOWNLOADS filter rejects
        // CLOUD because that group is device-only, so supportsMultipleLocations returns false for
        // it.
        return !source.isPresent() || source.get().isSupportedLocation(location);
    }
}
