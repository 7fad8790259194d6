/*
 * Read-only view of a document that joins a persisted DocumentsRow with extra state held as
 * Optionals: local path, download state, CMS item and favorite flag. Row fields are read straight
 * through, while the optional ones start absent and can be set only through Builder. Builder wraps
 * a single instance and returns it from build. Unset values fall back to defaults: a missing
 * download state reads as idle, and a missing favorite flag reads as false.
 */
package com.amazon.zico.manager.impl;

import android.text.TextUtils;

import com.amazon.kindle.cms.api.DocItem;
import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.DocumentMetadata;
import com.amazon.zico.model.DownloadState;
import com.amazon.zico.model.Source;
import com.amazon.zico.persistence.DocumentsRow;
import com.amazon.zico.util.NotImplementedException;
import com.google.common.base.Optional;

public class DocumentMetadataImpl implements DocumentMetadata{

    private final DocumentsRow documentsRow;

    private Optional<String> localPath = Optional.absent();

    private Optional<DownloadState> downloadState = Optional.absent();

    private Optional<DocItem> cmsDocItem = Optional.absent();

    private Optional<Boolean> favorite = Optional.absent();

    /**
     * The constructor is private, so every instance comes from builder, which starts with all
     * optional state absent.
     */
    private DocumentMetadataImpl(DocumentsRow documentsRow) {
        this.documentsRow = documentsRow;
    }

    public static Builder builder(DocumentsRow documentsRow) {
        return new Builder(documentsRow);
    }

    @Override
    public String getName() {
        return documentsRow.name;
    }

    @Override
    public String getObjectId() {
        return documentsRow.objectId;
    }

    @Override
    public String getDisplayName() {
        throw new NotImplementedException();
    }

    @Override
    public Source getOriginalSource() {
        return documentsRow.originalSource;
    }

    @Override
    public Source getSource() {
        return documentsRow.source;
    }

    @Override
    public String getAsin() {
        return documentsRow.asin;
    }

    @Override
    public boolean isDownloading() {
        // An absent state is treated as IDLE, so both an unset state and IDLE give false, and any
        // other state gives true.
        final DownloadState ds = downloadState.or(DownloadState.IDLE);

        return ds != DownloadState.IDLE;
    }

    @Override
    public DocumentLocation getLocation() {
        return documentsRow.location;
    }

    @Override
    public boolean hasLocalPath() {
        // A null path and an empty string both give false; for example, setLocalPath("") leaves
        // the Optional present, yet this still returns false.
        return !TextUtils.isEmpty(localPath.orNull());
    }

    @Override
    public Optional<String> getLocalPath() {
        return localPath;
    }

    @Override
    public boolean isFavorite() {
        return favorite.or(false);
    }

    @Override
    public boolean isFolder() {
        // The folder flag comes from the row's source value, not from its location.
        return documentsRow.source.isFolder();
    }

    public static class Builder {

        /**
         * Every setter changes this one object, and build returns that same object each time, so
         * setters called after build change the already returned instance too.
         */
        private final DocumentMetadataImpl impl;

        Builder(DocumentsRow documentsRow) {
            impl = new DocumentMetadataImpl(documentsRow);
        }

        public Builder setLocalPath(String localPath) {
            // fromNullable turns a null argument back into absent, so passing null clears any path
            // set earlier.
            impl.localPath = Optional.fromNullable(localPath);
            return this;
        }

        public Builder setDownloadState(DownloadState downloadState) {
            impl.downloadState = Optional.fromNullable(downloadState);
            return this;
        }

        public Builder setCmsDocItem(DocItem cmsDocItem) {
            impl.cmsDocItem = Optional.fromNullable(cmsDocItem);
            return this;
        }

        public Builder setIsFavorite(boolean value) {
            // Optional.of is used because a primitive boolean can never be null; after this call
            // isFavorite reports the stored value instead of the default false.
            impl.favorite = Optional.of(value);
            return this;
        }

        public DocumentMetadataImpl build() {
            return impl;
        }

    }
}
