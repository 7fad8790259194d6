/*
 * Builds a navigation action item in the actions library by writing its constructor arguments into
 * numbered UpdateInfo fields.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

import com.amazon.kindle.cms.ipc.UpdateInfo;

/**
 * An entry of the launcher's navigation that runs a verb of its source when chosen. Fields: 2 and
 * 3 title, 10 context, 11 parent id, 12 icon, 13 priority, 14 language tag of the title.
 */
public final class ActionItem extends AbstractItem {
    public static Uri getLibraryUri() {
        return Uri.parse(LIBRARY);
    }

    /**
     * @param id        the item's id
     * @param title     the displayed and sortable title
     * @param context   the group of actions the item belongs to
     * @param parentId  the id of the item it sits under, or null for a top level item
     * @param icon      the item's icon
     * @param priority  its place among its siblings
     * @param userId    the user it is shown to ("." for every user)
     */
    public ActionItem(String id, SortableName title, String context, String parentId, Uri icon, int priority,
                      String userId) {
        // The library is always the LIBRARY constant, the same text getLibraryUri parses.
        super(id, LIBRARY, userId);

        UpdateInfo ui = getUpdateInfo();
        // title must not be null; its value, sort value and language tag fill fields 2, 3 and 14.
        ui.setField(2, title.getValue());
        ui.setField(3, title.getSortValue());
        ui.setField(10, context);
        ui.setField(11, parentId);
        // A null icon is stored as null instead of throwing; any other icon is stored as its
        // string form.
        ui.setField(12, icon == null ? null : icon.toString());
        // priority is boxed into an Integer field.
        ui.setField(13, priority);
        ui.setField(14, title.getLanguageTag());
    }

    private static final String LIBRARY = "kindle.content.actions";
}
