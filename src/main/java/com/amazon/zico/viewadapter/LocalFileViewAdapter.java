/*
 * Wraps a file on local storage as an immutable DocsListingObject, carrying its path, extension,
 * MIME type and source along with the name and object id. The display name is decided by
 * FileUtil.isSupportedDocument on the name itself, not on the extension field. There is no ASIN,
 * so getAsin returns null, and getOriginalSource delegates to getSource.
 */
package com.amazon.zico.viewadapter;

import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.Source;
import com.amazon.zico.util.FileUtil;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * Represents a local file wrapped into DocsListingObject
 * 
 */
public class LocalFileViewAdapter implements DocsListingObject {
    private final String name;
    private final String objectId;
    private final String localPath;
    private final String extension;
    private final String mimeType;
    private final Source fileSource;

    public LocalFileViewAdapter(String name,
                               String objectId,
                               String localPath,
                               String extension,
                               String mimeType,
                               Source fileSource) {
        this.name = name;
        this.objectId = objectId;
        this.localPath = localPath;
        this.extension = extension;
        this.mimeType = mimeType;
        this.fileSource = fileSource;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        // For a supported name, getBaseName drops any leading path and the last extension, so
        // "dir/notes.pdf" would show as "notes" if FileUtil accepts it.
        return FileUtil.isSupportedDocument(name) ? FilenameUtils.getBaseName(name) : name;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public Source getOriginalSource() {
        return getSource();
    }

    @Override
    public Source getSource() {
        return fileSource;
    }

    @Override
    public String getAsin() {
        return null;
    }
    
    public String getLocalPath() {
        return localPath;
    }

    public String getExtension() {
        return extension;
    }
    
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Builds a new File from localPath on each call without checking that it exists; a null
     * localPath makes the File constructor throw NullPointerException.
     */
    public File getFile() {
        return new File(localPath);
    }
}
