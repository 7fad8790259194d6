/*
 * Lists the entries of the left panel menu. Each entry has a menu group, a title string, a sort
 * priority and, for the library entries that filter documents, a SourceGroup. COLLECTIONS also
 * carries a boolean resource id. The four-argument constructor delegates to the five-argument one
 * with that id absent.
 */
package com.amazon.zico.model;

import com.amazon.zico.lib.R;
import com.google.common.base.Optional;

/** Represents items shown on the left panel menu. */
public enum LeftPanelMenuItem {

    ALL_DOCS(LeftPanelMenuGroup.LIBRARY, R.string.all_docs, 1, SourceGroup.ALL_DOCS),
    /**
     * This is the only entry with a useItemResId; every other entry gets absent through the
     * shorter constructor.
     */
    COLLECTIONS(LeftPanelMenuGroup.LIBRARY, R.string.collections, 2, null /* none yet */, Optional.of(R.bool.use_collections)),
    MY_S2K_DOCS(LeftPanelMenuGroup.LIBRARY, R.string.my_s2k_docs, 3, SourceGroup.MY_S2K_DOCS),
    EMAIL_ATTACHMENTS(LeftPanelMenuGroup.LIBRARY, R.string.email_attachments, 4, SourceGroup.EMAIL_ATTACHMENTS),
    WEB_DOWNLOADS(LeftPanelMenuGroup.LIBRARY, R.string.web_downloads, 5, SourceGroup.WEB_DOWNLOADS),
    ADD_DOCS_TO_LIBRARY(LeftPanelMenuGroup.ABOUT, R.string.ftue_add_docs, 6, null /* N/A */),
    SETTINGS(LeftPanelMenuGroup.ABOUT, R.string.settings, 7, null /* N/A */),
    HELP(LeftPanelMenuGroup.ABOUT, R.string.help, 8, null /* N/A */);

    public final LeftPanelMenuGroup menuGroup;
    public final int titleResId;
    public final int priority;
    /**
     * Absent for COLLECTIONS and for every ABOUT group entry, because they pass null.
     */
    public final Optional<SourceGroup> sourceGroup;
    public final Optional<Integer> useItemResId;

    LeftPanelMenuItem(
            LeftPanelMenuGroup menuGroup,
            int titleResId,
            int priority,
            SourceGroup sourceGroup) {
        this(menuGroup, titleResId, priority, sourceGroup, Optional.<Integer>absent());
    }

    LeftPanelMenuItem(
            LeftPanelMenuGroup menuGroup,
            int titleResId,
            int priority,
            SourceGroup sourceGroup,
            Optional<Integer> useItemResId) {
        this.menuGroup = menuGroup;
        this.titleResId = titleResId;
        this.priority = priority;
        // fromNullable turns a null source group into absent, so the field itself is never null.
        this.sourceGroup = Optional.fromNullable(sourceGroup);
        this.useItemResId = useItemResId;
    }

}
