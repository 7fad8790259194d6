package com.amazon.clouddrive.localstorage;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Represents a row create, update, or delete that occurred against {@link Database}.
 */
public class DocumentsRowChange {
    /** No change. */
    public static final DocumentsRowChange NO_CHANGE = new DocumentsRowChange(ChangeType.NONE, null);

    /** No changes. */
    public static final List<DocumentsRowChange> NO_CHANGES = ImmutableList.of();

    /** The type of change that occurred. */
    public final ChangeType changeType;

    /** The row that was modified. */
    public final DocumentsRow row;

    /**
     * row may be null, as NO_CHANGE passes null with ChangeType.NONE.
     */
    public DocumentsRowChange(ChangeType changeType, DocumentsRow row) {
        this.changeType = changeType;
        this.row = row;
    }

    @Override
    public String toString() {
        // With a null row this prints "NONE(null)"; otherwise the row's column values follow the
        // type.
        return changeType.toString() + "(" + row + ")";
    }

    /**
     * Represents the types of changes that can be made to a {@link Database}.
     */
    public enum ChangeType {
        /** A row was created. */
        CREATE,

        /** A row was updated. */
        UPDATE,

        /** A row was deleted. */
        DELETE,

        /** No change. */
        NONE
    }
}
