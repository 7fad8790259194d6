/*
 * Document sources, each with the string it is stored as in the database. Also provides a lookup
 * from a stored string, checks that classify a source, and a conversion of several sources to
 * their stored strings.
 */
package com.amazon.zico.model;

public enum Source {
    CLOUD_FILE("file"),
    CLOUD_FOLDER("folder"),
    READER_PDOC("pdoc"),
    WEB_DOWNLOAD("web_download"),
    EMAIL_ATTACHMENT("email_attachment"),
    SIDELOAD("sideload");
    private String dbValue;

    Source(final String dbValue) {
        this.dbValue = dbValue;
    }

    public String getDbValue() {
        return dbValue;
    }

    public static Source fromDbValue(final String val) {
        // Stays null when no source matches, including when val is null.
        Source pdocSource = null;
        for (Source pdocSourceValue : values()) {
            if (pdocSourceValue.getDbValue().equals(val)) {
                pdocSource = pdocSourceValue;
                break;
            }
        }
        return pdocSource;
    }

    public boolean isFolder() {
        return this == CLOUD_FOLDER;
    }

    /**
     * Return true if produced by the Reader app.
     *
     * @return true if the PDOC produced by Reader app, else false.
     */
    public boolean isProducedByReaderApp() {
        // Sideloaded documents count as Reader-app documents along with READER_PDOC.
        return this == READER_PDOC || this == SIDELOAD;
    }

    public static String[] getDbValues(final Source... sources) {
        // Keeps the argument order; no arguments give an empty array.
        final String[] dbSources = new String[sources.length];
        for (int i = 0; i < sources.length; i++) {
            final Source source = sources[i];
            dbSources[i] = source.getDbValue();
        }
        return dbSources;
    }
}
