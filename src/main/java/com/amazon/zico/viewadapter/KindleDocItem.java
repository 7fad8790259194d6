/*
 * Holds a name, object id, source, extension and ASIN as an immutable DocsListingObject.
 * getDisplayName drops the last extension from the name only when the given extension field is
 * non-null and listed in Constants.DOCUMENT_EXTENSIONS; otherwise it returns the name unchanged.
 * getOriginalSource returns the same source as getSource.
 */
package com.amazon.zico.viewadapter;

import com.amazon.zico.Constants;
import com.amazon.zico.model.DocsListingObject;
import com.amazon.zico.model.Source;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class KindleDocItem implements DocsListingObject {
    
    private static final long serialVersionUID = -1874927448860824586L;
    private final String name;
    private final String objectId;
    private final Source source;
    private final String extension;
    private final String asin;

    public KindleDocItem(String name, String objectId, Source source, String extension, String asin) {
        this.name = name;
        this.objectId = objectId;
        this.source = source;
        this.extension = extension;
        this.asin = asin;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return extension != null && isSupportedExtension(extension) ? FilenameUtils.getBaseName(name) : name;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }
    
    /**
     * Expects a non-null extension. It is lower-cased with the English locale before the lookup,
     * so "PDF" matches only if the list holds "pdf".
     */
    public static boolean isSupportedExtension(String extension) {
        String extensionLower = extension.toLowerCase(Locale.ENGLISH);
        List<String> extensionsList = Arrays.asList(Constants.DOCUMENT_EXTENSIONS);
        return extensionsList.contains(extensionLower);
    }

    @Override
    public Source getSource() {
        return source;
    }

    @Override
    public String getAsin() {
        return asin;
    }

    @Override
    public Source getOriginalSource() {
        return source;
    }
}
