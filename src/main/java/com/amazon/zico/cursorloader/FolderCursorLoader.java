/*
 * Loads the documents of one folder through a CursorLoader whose selection is built at load time
 * instead of in the constructor. The constructor passes the URI, projection and sort order to the
 * superclass with no selection, and loadInBackground sets the selection and its arguments before
 * delegating to the superclass query. The three bound arguments are always, in order, the parent
 * object id and the two location values.
 */
package com.amazon.zico.cursorloader;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.zico.model.DocumentLocation;
import com.amazon.zico.model.Source;
import com.amazon.zico.persistence.DatabaseImpl;

public class FolderCursorLoader extends CursorLoader {
    private final String mParentObjectIdArg;
    private final boolean mSendToKindleDocsOnly;

    public FolderCursorLoader(final Context context, final Uri uri, final String[] projection,
                              final String parentObjectId,
                              final String sortOrder,
                              final boolean sendToKindleDocsOnly) {
        super(context, uri, projection, null, null, sortOrder);
        this.mParentObjectIdArg = parentObjectId;
        this.mSendToKindleDocsOnly = sendToKindleDocsOnly;
    }

    @Override
    public Cursor loadInBackground() {
        String selection;
        String parentObjectId = this.mParentObjectIdArg;
        // With no parent id, the root object id is looked up from the database, and the root query
        // also matches reader personal-document and sideload types whatever their parent.
        if (this.mParentObjectIdArg == null) {
            // Root folder
            parentObjectId = DatabaseImpl.getInstance().getRootObjectIdFromDocuments();
            selection = "(parent_object_id = ? OR "
                    + "type = '" + Source.READER_PDOC.getDbValue() + "'" + " OR "
                    + "type = '" + Source.SIDELOAD.getDbValue() + "'" + ")"
                    + " AND (location = ? OR location = ?)";
        } else {
            selection = "parent_object_id = ? AND ("
                    + "location = ? OR location = ?)";
        }
        // Narrows either query to rows whose original type is the reader personal-document source.
        if (this.mSendToKindleDocsOnly) {
            selection += " AND (original_type = '" + Source.READER_PDOC.getDbValue() + "')";
        }

        // The root lookup can return null, so an empty string is bound to keep the first
        // placeholder filled.
        if (parentObjectId == null) {
            parentObjectId = "";
        }

        // Query the folder
        this.setSelection(selection);
        // Argument order must match the placeholders: parent_object_id first, then the two
        // location alternatives.
        this.setSelectionArgs(new String[]{parentObjectId, DocumentLocation.CLOUD_DEVICE.getDbValue(), DocumentLocation.CLOUD.getDbValue()});
        return super.loadInBackground();
    }
}
