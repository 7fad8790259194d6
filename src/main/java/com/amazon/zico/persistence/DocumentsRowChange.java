/*
 * Pairs a DocumentsRow with the kind of change applied to it; toString prints the type followed by
 * the row's column map in parentheses.
 */
package com.amazon.zico.persistence;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class DocumentsRowChange {
    public enum ChangeType {
        CREATE,
        UPDATE,
        DELETE,
        /**
         * When the document isn't changed at all.
         */
        NONE
    }

    /**
     * Shared marker with NONE and a null row, printing as NONE(null); NO_CHANGES is an empty
     * immutable list.
     */
    public static final DocumentsRowChange NO_CHANGE = new DocumentsRowChange(ChangeType.NONE, null);
    public static final List<DocumentsRowChange> NO_CHANGES = ImmutableList.<DocumentsRowChange>of();

    public final DocumentsRow row;
    public final ChangeType changeType;

    public DocumentsRowChange(ChangeType changeType, DocumentsRow row) {
        this.changeType = changeType;
        this.row = row;
    }

    @Override
    public String toString() {
        return changeType.toString() + "(" + row + ")";
    }
}
