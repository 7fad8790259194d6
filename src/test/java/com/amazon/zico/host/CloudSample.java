/*
 * Fixed sample content for the drive: fill creates two folders under the root and three files, and
 * the three arrays give the orders in which a list of those titles is expected to appear, so tests
 * can compare a screen's rows against them.
 */
package com.amazon.zico.host;

import com.amazon.clouddrive.server.CloudDriveServer;

import java.nio.charset.StandardCharsets;

/**
 * Sample content of the cloud drive, as a user would have it: two folders and three documents,
 * made one after the other (Minutes.txt first, Budget.xlsx last).
 * <pre>
 *   Travel/Atlas.pdf
 *   Work/Budget.xlsx
 *   Minutes.txt
 * </pre>
 */
public final class CloudSample {
    /** The documents' titles by name, by recent, and the root folder's rows (folders first). */
    public static final String[] BY_NAME = {"Atlas", "Budget", "Minutes"};
    /**
     * Newest first: fill adds Minutes.txt first and Budget.xlsx last, so this order is the reverse
     * of creation.
     */
    public static final String[] BY_RECENT = {"Budget", "Atlas", "Minutes"};
    /**
     * Folders come before documents, each group by name: Travel, Work, then the root's only file.
     */
    public static final String[] ROOT_BY_FOLDER = {"Travel", "Work", "Minutes"};

    private CloudSample() {
    }

    /** Puts the sample on the drive; returns the ids of Minutes.txt, Atlas.pdf and Budget.xlsx. */
    public static String[] fill(CloudDriveServer drive) {
        // The folders must exist before the files, because their ids are the parents given to
        // addFile; the returned array keeps the order of creation, not the order of the arrays
        // above.
        String root = drive.rootId();
        String work = drive.addFolder("Work", root);
        String travel = drive.addFolder("Travel", root);
        return new String[] {
            drive.addFile("Minutes.txt", root, bytes("Minutes of the Monday meeting"), null),
            drive.addFile("Atlas.pdf", travel, bytes("%PDF-1.4 atlas"), null),
            drive.addFile("Budget.xlsx", work, bytes("budget"), null),
        };
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
